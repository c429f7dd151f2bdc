// Stand-in for the Kakao SDK: user requests answered for the local account of the session.
package com.kakao.usermgmt;

import android.content.Context;

import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public class UserManagement {
	public static void requestMe(MeResponseCallback callback) {
		callback.onSuccess(new UserProfile(getUserId()));
	}

	public static void requestLogout(LogoutResponseCallback callback) {
		Session.getCurrentSession().close();
		callback.onCompleteLogout();
	}

	public static void requestUnlink(UnLinkResponseCallback callback) {
		Session.getCurrentSession().close();
		callback.onSuccess(getUserId());
	}

	private static long getUserId() {
		return KakaoSDK.getAdapter().getApplicationContext().getSharedPreferences("kakao_sdk", Context.MODE_PRIVATE).getLong("userid", 0);
	}
}
