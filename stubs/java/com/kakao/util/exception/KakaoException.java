// Stand-in for the Kakao SDK: the error a session open fails with.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
}
