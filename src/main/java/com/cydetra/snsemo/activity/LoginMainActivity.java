/*
 * Lets the user choose a sign-in path and carries the CKakaoLoginCheck path through to a server
 * login. The email button opens LoginAgreeActivity and the login button opens LoginLoginActivity,
 * and each closes this screen. The kakao button creates a CKakaoLoginCheck on first use, hands it
 * mKakaoHandler and forwards onActivityResult to it. On message 1001 the handler reads the kakaoid
 * and kakaotoken saved in shared preferences and sends req_MEM_0020 with them. Protocol replies
 * arrive in onTaskComplete, which stores authkey and duserseq and closes, or in onTaskError, which
 * sends a result of "315" to LoginAgreeActivity.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CKakaoLoginCheck;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.Utill;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 로그인 방식 선택
 */
public class LoginMainActivity extends Activity implements DoneTaskListener{

	/**
	 * Set to this in onCreate; the click listener, handler and task callbacks use it as their
	 * context, so none of them may run before onCreate.
	 */
	private Activity mActivity = null;
	
	private void testProtocol(){

	}

	/**
	 * One listener is shared by every button wired in init; an id with no case here does nothing
	 * on click.
	 */
	View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch( v.getId() ){
			case R.id.btn_login_kakao:
				checkKakao("login");
				break;
			case R.id.btn_login_email:
				intent = new Intent(LoginMainActivity.this, LoginAgreeActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
				break;
			case R.id.btn_login:
				intent = new Intent(LoginMainActivity.this, LoginLoginActivity.class);
				mActivity.startActivity(intent);
				mActivity.finish();
				break;
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utill.getInstance(this).setGoogleAnalytics( this, "LoginMain" );

		setContentView(R.layout.activity_login);

		mActivity = this;

		init();

	}
	
	private void init(){
		findViewById( R.id.btn_login_facebook ).setOnClickListener(mOnClick);
		findViewById( R.id.btn_login_kakao ).setOnClickListener(mOnClick);
		findViewById( R.id.btn_login_email ).setOnClickListener(mOnClick);
		findViewById( R.id.btn_login ).setOnClickListener(mOnClick);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Disposes the checker, if one was created, so it does not outlive this activity.
		clearKakao();
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {

		String protocolType	= result.getString(Const.PROTOCOL_TYPE);
		Log.d("TEST", "result : " + result);
		if( Const.PROTOCOL_MEM_0020.equals(protocolType) ){
			JSONObject data = result.getJSONObject("data");
			
			// Both keys must be present in data; a missing one throws JSONException before any
			// user info is stored.
			String authkey = data.getString("authkey");
			String duserseq = data.getString("duserseq");
			
			Utill.getInstance(mActivity).setUserInfo(mActivity, authkey, duserseq);
			Log.d("TEST", "FINISH() 5" );
			
			mActivity.finish();
			
			
			

			String str_login			= getString( R.string.str_login_1 );
			
			CToast.showToast(mActivity, str_login);
			finish();
		}
	}

	@Override
	public void onTaskError(JSONObject result) throws JSONException {

		String protocolType	= result.getString(Const.PROTOCOL_TYPE);
		Log.d("TEST", "result err : " + result);
		// An error reply without a result key throws JSONException here instead of opening the
		// agree screen.
		if( Const.PROTOCOL_MEM_0020.equals(protocolType) 
				&& result.getString("result").equals("315")){
			Intent intent = new Intent(this, LoginAgreeActivity.class);
			mActivity.startActivity(intent);
			mActivity.finish();
		}
	}
	
	//KaKao
	CKakaoLoginCheck kakaoCheck = null;
	private void checkKakao( String type ){
		
		Log.d("TEST", "##################### LoginMainActivity type : " + type);
		
		getKakaoCheck().LoginKaKao( type );
		
	}
	private void clearKakao(){
		if( kakaoCheck != null ){
			kakaoCheck.dispose();
			kakaoCheck = null;
		}
	}

	/**
	 * Builds the checker on first use and reuses it until clearKakao drops it, so a later
	 * onActivityResult may build a fresh one.
	 */
	private CKakaoLoginCheck getKakaoCheck(){
		if( kakaoCheck == null ){
			kakaoCheck = new CKakaoLoginCheck(this, mKakaoHandler);
		}
		
		return kakaoCheck;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if( getKakaoCheck().onActivityResult(requestCode, resultCode, data) ){
			return;
		}
	}

	private Handler mKakaoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:{
				String kakaoid = Utill.getInstance(LoginMainActivity.this.mActivity ).getSharedPreferences("kakaoid");
				String kakaotoken = Utill.getInstance(LoginMainActivity.this.mActivity ).getSharedPreferences("kakaotoken");
				
				Protocol.getInstance(LoginMainActivity.this.mActivity).req_MEM_0020(LoginMainActivity.this.mActivity, kakaoid, kakaotoken, "C");
			}
			break;
			}
			// Runs after every message, 1001 or not, so each attempt ends with the checker
			// disposed and the next attempt builds a new one.
			clearKakao();
		}
	};	
}
