// Stand-in for the Kakao SDK: answer to UserManagement.requestLogout.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
	public abstract void onCompleteLogout();
}
