/*
 * Hosts the settings menu. Each row opens another screen or a dialog, the version row offers an
 * update link only when the server version differs, and the last row toggles between login and
 * logout. onResume refreshes that row's label and color from the current login state, so returning
 * from the login screen shows the new state. Logout goes through a confirmation dialog that sends
 * the MEM_0040 request. A MEM_0040 success removes the stored user info, resets the label and
 * starts a Kakao logout through CKakaoLoginCheck, whose handler disposes the helper once it
 * reports back.
 */
package com.cydetra.snsemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.CKakaoLoginCheck;
import com.cydetra.snsemo.util.Utill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 도움말/설정
 **/
public class SettingActivity extends Activity implements View.OnClickListener, DoneTaskListener {
	
	private Activity mActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Log.d("TEST", "==================== setPermissionActivity");
		mActivity = SettingActivity.this;
		
		init();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        String str_login = getString(R.string.str_com_login);
		String str_logout = getString(R.string.str_com_logout);
		// When logged in, the row shows the logout text in red #aa0000; otherwise it shows the
		// login text in blue #0000aa.
		boolean isLogin = Utill.getInstance(this).checkLogin(this);
		
		if(isLogin){
			text_loginout.setText(str_logout);
			text_loginout.setTextColor(Color.parseColor("#aa0000"));
		}else{
			text_loginout.setText(str_login);
			text_loginout.setTextColor(Color.parseColor("#0000aa"));
		}
        
    }
	
	/**
	 * Assigned in init during onCreate, which always runs before onResume reads it.
	 */
	private TextView text_loginout;
	
	private void init(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.lay_notice).setOnClickListener(this);
		findViewById(R.id.lay_report).setOnClickListener(this);
		findViewById(R.id.lay_howtouse).setOnClickListener(this);
		findViewById(R.id.lay_assent).setOnClickListener(this);
		findViewById(R.id.lay_loginout).setOnClickListener(this);
		
		text_loginout = (TextView)findViewById(R.id.text_loginout);
		
		TextView text_version = (TextView)findViewById(R.id.text_version);
		TextView text_version_update = (TextView)findViewById(R.id.text_version_img);
		
		text_version.setText("v"+Utill.getInstance(this).getAppVer());
		
		// This is an exact string comparison. Only a difference shows the update badge and makes
		// the version row clickable, so when the versions are equal, tapping the row does nothing.
		// Example: server "1.2" against app "1.2.0" counts as different.
		if(Const.serverVersion.equals(Utill.getInstance(this).getAppVer())){
			text_version_update.setVisibility(View.GONE);
		}else{
			text_version_update.setVisibility(View.VISIBLE);
			findViewById(R.id.lay_version).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		
		case R.id.btn_back:
			mActivity.finish();
			break;
		case R.id.lay_notice:
			intent = new Intent(this, NoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_report: // 신고 및 무역운영센터
			intent = new Intent(this, ReportActivity.class);
			startActivity(intent);
			break;
		case R.id.lay_howtouse:
			intent = new Intent(this, GuidePopupActivity.class);
			overridePendingTransition(0, 0);
			startActivity(intent);
			break;
		case R.id.lay_assent: // 약관/정책
			intent = new Intent(this, LoginAgreeDetailActivity.class);
			// The terms screen gets mode "0" plus two document addresses as the url_1 and url_2
			// extras.
			intent.putExtra("mode", "0");
			intent.putExtra("url_1", "http://docs.example/res/doc/app_agree.htm");
			intent.putExtra("url_2", "http://docs.example/res/doc/app_privacy.htm");
			startActivity(intent);
			break;
		case R.id.lay_version: // 업데이트
			// Reachable only when init attached the listener, that is, when the versions differed.
			showPopup(Const.updateurl);
			break;
		case R.id.lay_loginout: // 로그인/로그아웃
			// Login is rechecked on each tap. A logged-in user gets the confirmation dialog;
			// otherwise the login screen opens and onResume refreshes the label on return.
			boolean isLogin = Utill.getInstance(getApplicationContext()).checkLogin(getApplicationContext());
			if(isLogin){
				showPopupLogout(this);
			}else{
				Intent intent1 = new Intent(this, LoginMainActivity.class);
				startActivity(intent1);
			}
			break;
		}
	}
	
	private void showPopup(final String updateUrl) {

		AlertDialog.Builder dialog = null;
		try {
			dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
		} catch ( NoSuchMethodError e ) {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle(getString(R.string.str_setting_3));
		dialog.setMessage(getString(R.string.str_setting_2));
		dialog.setPositiveButton(getString(R.string.str_com_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the update link with ACTION_VIEW and leaves the choice of handler to the
				// system.
				Intent intents = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
				startActivity(intents);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.str_com_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * 로그아웃 팝업을 띄운다.
	 * @return AlertDialog
	 **/
	 @SuppressLint("NewApi") 
		public AlertDialog showPopupLogout(final Activity mContext) {
		
			String strOk = getString(R.string.str_com_ok);
			String strCancl = getString( R.string.str_com_cancel );
			String str_logout = getString(R.string.str_main_4);
		
			AlertDialog.Builder builder = null;
			try {
				builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			} catch ( NoSuchMethodError e ) {
				builder = new AlertDialog.Builder(this);
			}
			builder.setMessage(str_logout);
		
			// The cancel handler is empty, so the dialog simply closes and nothing is sent.
			builder.setNegativeButton(strCancl, new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
		
			}
		});
		
		builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which)  {
		
						if(which==DialogInterface.BUTTON_POSITIVE ){
							// Sends the logout request; local user data is cleared only when a
							// MEM_0040 result reaches onTaskComplete.
							Protocol.getInstance(mContext).req_MEM_0040(mContext);
						}
					}
				});
			AlertDialog dialog = builder.show();
			
			// The caller in onClick ignores the returned dialog.
			return dialog;
		}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		if (Const.PROTOCOL_MEM_0040.equals(result.getString(Const.PROTOCOL_TYPE))) {
			// User info is removed before the label is reset, so a later onResume also sees the
			// logged-out state.
			Utill.getInstance(this).removeUserInfo(this);
			text_loginout.setText(getString(R.string.str_com_login));
			text_loginout.setTextColor(Color.parseColor("#0000aa"));
			// 카카오 세션도 로그아웃한다.
			kakaoCheck = new CKakaoLoginCheck(this, mKakaoHandler);
			// The kakaoCheck field keeps the helper reachable until mKakaoHandler releases it.
			kakaoCheck.LoginKaKao("logout");
		}
	}

	private CKakaoLoginCheck kakaoCheck = null;

	private Handler mKakaoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message counts as the end of the Kakao logout: the helper is disposed and the
			// field is cleared.
			kakaoCheck.dispose();
			kakaoCheck = null;
		}
	};

	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		result.getString(Const.PROTOCOL_TYPE);
		// On error only the loading indicator is hidden; the login state and its label stay
		// unchanged.
		CDialog.hideLoading();
	}
}
