// Stand-in for the Kakao SDK: how a session is opened (both open the same local account here).
package com.kakao.auth;

public enum AuthType {
	KAKAO_TALK, KAKAO_ACCOUNT
}
