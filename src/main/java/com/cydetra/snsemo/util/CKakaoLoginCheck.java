/*
 * Drives a Kakao login, logout or unlink through a session callback and reports the outcome to the
 * caller's Handler. LoginKaKao records the requested type, initialises the SDK and attaches the
 * callback, then either shows an account chooser or tries to reopen a cached session.
 * SessionCallback then branches on that type. A successful login stores the user id and access
 * token in shared preferences and sends HAN_MSG_USERINFO_OK, while the other outcomes clear both
 * and send HAN_MSG_CANCEL or HAN_MSG_FINISH. The host must forward onActivityResult and call
 * dispose when done so the callback is detached.
 */
package com.cydetra.snsemo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kakao.auth.AuthType;
import com.kakao.auth.ErrorCode;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.adapter.KakaoSDKAdapter;

public class CKakaoLoginCheck {
	/**
	 * Values of Message.what delivered to pHandler: user info stored, login abandoned, and flow
	 * ended without a login result.
	 */
	public final int HAN_MSG_USERINFO_OK = 1001;
	public final int HAN_MSG_CANCEL = 1002;
	public final int HAN_MSG_FINISH = 1003;

	private KakaoSDKAdapter adapter = null;
	private SessionCallback callback; // 콜백 선언
	/**
	 * One of "login", "logout" or "exit". SessionCallback reads it to choose the action once a
	 * session opens.
	 */
	private String mType = "login";
	private Handler pHandler = null;
	private Activity mActivity;

	public CKakaoLoginCheck(Activity activity, Handler handler) {
		pHandler = handler;
		mActivity = activity;
		// Clears any id and token left from a previous run, so readers never see stale credentials
		// before a new login succeeds.
		Utill.getInstance(mActivity).commitSharedPreferences("kakaoid", "");
		Utill.getInstance(mActivity).commitSharedPreferences("kakaotoken", "");
	}

	public Handler getpHandler() {
		return this.pHandler;
	}

	public void LoginKaKao(String type) {
		mType = type;
		// Reuses the adapter already registered with the SDK; init runs only when none is
		// registered.
		adapter = (KakaoSDKAdapter) KakaoSDK.getAdapter();
		if (adapter == null) {
			adapter = new KakaoSDKAdapter(mActivity);
			KakaoSDK.init(adapter); // 카카오 SDK 초기화
		}

		// The callback is added once per instance, so repeated calls do not deliver each session
		// event more than once.
		if (callback == null) {
			callback = new SessionCallback();
			Session.getCurrentSession().addCallback(callback); // 세션 콜백 붙임
		}
		
		// Only "login" asks the user to pick an account; logout and exit depend on
		// checkAndImplicitOpen reopening a cached session.
		if (mType.equals("login")) {
			onClickLoginButton();
		} else {
			Session.getCurrentSession().checkAndImplicitOpen();
		}
	}

	private void onClickLoginButton() {
		final Item[] items = new Item[] { new Item(R.string.com_kakao_kakaotalk_account, R.drawable.kakaotalk_icon),
				new Item(R.string.com_kakao_other_kakaoaccount, R.drawable.kakaoaccount_icon),
				new Item(R.string.com_kakao_account_cancel, 0) };

		// Each row takes its text and icon from items by position, replacing the text ArrayAdapter
		// would otherwise take from Item.toString.
		ListAdapter adapter = new ArrayAdapter<Item>(mActivity, android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			@SuppressLint("NewApi")
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);

				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				tv.setText(items[position].textId);
				tv.setTextSize(15);
				tv.setGravity(Gravity.CENTER);

				// Position 2 is the cancel entry and gets its own background.
				if (position == 2) {
					tv.setBackgroundResource(R.drawable.kakao_cancel_button_background);
				} else {
					tv.setBackgroundResource(R.drawable.kakao_account_button_background);
				}

				// The cancel item's icon id is 0, which Android treats as no drawable.
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

				// Converts 5 dp to pixels with rounding; for example, density 1.5 gives 7.5 + 0.5
				// = 8 px.
				int dp5 = (int) (5 * mActivity.getResources().getDisplayMetrics().density + 0.5f);
				tv.setCompoundDrawablePadding(dp5);

				return v;
			}
		};

		new AlertDialog.Builder(mActivity).setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Indexes follow the items array: 0 KakaoTalk, 1 another Kakao account, 2 cancel.
				// Opening a session leads on to SessionCallback.
				if (item == 0) {
					Session.getCurrentSession().open(AuthType.KAKAO_TALK, mActivity);
				} else if (item == 1) {
					Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, mActivity);
				} else if (item == 2) {
					dialog.dismiss();
					moveFinish(HAN_MSG_FINISH);
				}
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or a tap outside ends the flow as the cancel item does.
				moveFinish(HAN_MSG_FINISH);
			}
		}).create().show();

	}

	/**
	 * 자신의 앱에서 onActivityResult함수가 호출된 경우 결과를 카카오 세션에 전달함.
	 * 
	 * @param requestCode
	 *            int : request code
	 * @param resultCode
	 *            int : result code
	 * @param data
	 *            Intent : result data
	 */

	public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Results reach the session only while the callback is attached, between LoginKaKao and
		// dispose. Otherwise false tells the caller the result was not handled here.
		if (callback != null) {
			return Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
		} else {
			return false;
		}
	}


	/**
	 * 'access token'을 성공적으로 건네받아 올바르게 세션이 열렸다면, onSessionOpened()가 호출 사용자 정보를 요청
	 */
	protected void requestMe() {
		UserManagement.requestMe(new MeResponseCallback() {
			@Override
			public void onFailure(ErrorResult errorResult) {
				// Maps the numeric error code to the SDK enum so client-side failures can be told
				// apart.
				ErrorCode result = ErrorCode.valueOf(Integer.valueOf(errorResult.getErrorCode()));
				// Only a client-side error shows a toast; every failure ends the login as a cancel.
				if (result == ErrorCode.CLIENT_ERROR_CODE) {
					CToast.showToast(mActivity, "Unstable network connection. \nPlease try again later.");
				}
				moveFinish(HAN_MSG_CANCEL);
			}

			@Override
			public void onSessionClosed(ErrorResult errorResult) {
			}

			@Override
			public void onSuccess(UserProfile userProfile) {
				// The token and id are stored before the message is sent, so the Handler can read
				// them from preferences when it handles HAN_MSG_USERINFO_OK.
				String token = Session.getCurrentSession().getAccessToken();
				final String userId = Long.toString(userProfile.getId());
				Log.d("TEST", "ID : " + userId);
				Utill.getInstance(mActivity).commitSharedPreferences("kakaoid", userId);
				Utill.getInstance(mActivity).commitSharedPreferences("kakaotoken", token);
				pHandler.sendEmptyMessageDelayed(HAN_MSG_USERINFO_OK, 0);
			}

			@Override
			public void onNotSignedUp() {
				moveFinish(HAN_MSG_CANCEL);
			}

		});
	}
	
	
	protected void LogoutrequestMe() {
		UserManagement.requestLogout(new LogoutResponseCallback() {
			@Override
			public void onCompleteLogout() {
			}
		});
	}

	/**
	 * Unlinks the app from the account and then logs out on success. The completion callbacks do
	 * nothing, so no result reaches the Handler from here.
	 */
	protected void ExitrequestMe() {
		UserManagement.requestUnlink(new UnLinkResponseCallback() {
			@Override
			public void onSessionClosed(ErrorResult errorResult) {
			}

			@Override
			public void onNotSignedUp() {
			}

			@Override
			public void onSuccess(Long result) {
				UserManagement.requestLogout(new LogoutResponseCallback() {
					@Override
					public void onCompleteLogout() {
					}
				});
			}
		});
	}

	/**
	 * Detaches the session callback so this object stops receiving session events. After this,
	 * onActivityResult returns false until LoginKaKao runs again.
	 */
	public void dispose() {
		Log.d("TEST", "##############################");
		Log.d("TEST", "kakao dispose()");
		Log.d("TEST", "##############################");
		if (callback != null) {
			Session.getCurrentSession().removeCallback(callback);
			callback = null;
		}

		if (adapter != null) {
			adapter = null;
		}
	}
	
	/**
	 * Every non-success exit clears the stored credentials before notifying, so HAN_MSG_CANCEL and
	 * HAN_MSG_FINISH always arrive with empty id and token.
	 */
	private void moveFinish(int type) {
		Utill.getInstance(mActivity).commitSharedPreferences("kakaoid", "");
		Utill.getInstance(mActivity).commitSharedPreferences("kakaotoken", "");
		pHandler.sendEmptyMessageDelayed(type, 0);
	}

	/**
	 * 세션 콜백 클래스
	 */
	private class SessionCallback implements ISessionCallback {
		@Override
		public void onSessionOpened() { // 로그인에 성공한 상태
			Log.d("TEST", "##############################");
			Log.d("TEST", "kakao onSessionOpened()");
			Log.d("TEST", "##############################");
			if (mType.equals("login")) {
				Log.d("TEST", "kakao login()");
				requestMe(); // 사용자 정보 요청
			} else if(mType.equals("logout")){
				Log.d("TEST", "kakao logout()");
				LogoutrequestMe(); // 로그아웃 요청
				// Finish is sent right after the logout request is issued, without waiting for it
				// to complete.
				moveFinish(HAN_MSG_FINISH);
			} else if(mType.equals("exit")){
				ExitrequestMe(); // 연결 해제 요청
				moveFinish(HAN_MSG_FINISH);
			}
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			if (exception != null) {
				Logger.e(exception);
			}
			// A failed open during login counts as a cancelled login; for logout or exit the flow
			// simply ends.
			if (mType.equals("login")) {
				moveFinish(HAN_MSG_CANCEL);
			} else {
				moveFinish(HAN_MSG_FINISH);
			}
		}
	}
	
	private static class Item {
		public final int textId;
		public final int icon;

		/**
		 * Holds a string resource id and a drawable id, with 0 meaning no icon.
		 */
		public Item(int textId, Integer icon) {
			this.textId = textId;
			this.icon = icon;
		}
	}
}
