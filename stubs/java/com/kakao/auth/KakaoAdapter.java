// Stand-in for the Kakao SDK: the adapter the app hands to KakaoSDK.init, giving the application context.
package com.kakao.auth;

import android.content.Context;

public abstract class KakaoAdapter {
	public abstract Context getApplicationContext();
}
