package com.cydetra.snsemo.adapter;

import android.app.Activity;
import android.content.Context;

import com.kakao.auth.KakaoAdapter;

/**
 * CKakaoLoginCheck 가 KakaoSDK.init 에 넘기는 어댑터. 앱의 Context 를 준다.
 */
public class KakaoSDKAdapter extends KakaoAdapter {

	private Context mContext;

	public KakaoSDKAdapter(Activity activity) {
		mContext = activity.getApplicationContext();
	}

	@Override
	public Context getApplicationContext() {
		return mContext;
	}
}
