// Stand-in for the Kakao SDK: answer to UserManagement.requestUnlink, with the unlinked user's id.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;

public abstract class UnLinkResponseCallback {
	public abstract void onSessionClosed(ErrorResult errorResult);

	public abstract void onNotSignedUp();

	public abstract void onSuccess(Long result);
}
