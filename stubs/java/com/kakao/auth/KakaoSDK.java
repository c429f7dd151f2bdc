// Stand-in for the Kakao SDK: holds the adapter the app registers.
package com.kakao.auth;

public class KakaoSDK {
	private static KakaoAdapter adapter;

	public static void init(KakaoAdapter kakaoAdapter) {
		adapter = kakaoAdapter;
	}

	public static KakaoAdapter getAdapter() {
		return adapter;
	}
}
