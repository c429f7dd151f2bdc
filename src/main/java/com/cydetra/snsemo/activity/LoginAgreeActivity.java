/*
 * Presents two agreement documents in web views with check controls and moves on to email sign-up
 * only once the first two checks are selected. Checks 2 and 3 exclude each other, and the confirm
 * button turns green only while checks 1 and 2 are both selected. The hardware back key asks the
 * CKakaoLoginCheck helper to log out before returning to LoginMainActivity. That helper is created
 * on demand, receives activity results, and is disposed when its handler gets any message.
 */
package com.cydetra.snsemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.util.CKakaoLoginCheck;

public class LoginAgreeActivity extends Activity implements View.OnClickListener{
	private Activity mActivity;
	private ImageView btn_check_1;
	private ImageView btn_check_2;
	private LinearLayout lay_btn1 = null;
	private LinearLayout lay_btn2 = null;
	
	private LinearLayout lay_btn3 = null;
	private ImageView btn_check_3;
	
	private TextView tv_txt_1 = null;
	private TextView tv_txt_2 = null;
	
	private ViewGroup lay_btn_ok;
	
	private WebView agreement_webview_1;
	private WebView agreement_webview_2;
	
	
	/**
	 * Created on demand by getKakaoCheck and set back to null by clearKakao.
	 */
	CKakaoLoginCheck kakaoCheck = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_agree);
		
		mActivity = this;
		
		initView();
	}
	@Override
	public void onBackPressed() {
		// Only the hardware back key sends the logout request; the on-screen back button goes
		// straight to clickBackBtn.
		checkKakao("logout");
		clickBackBtn();
	}
	private void clickBackBtn(){
		// Starts the login main screen explicitly and finishes this one instead of relying on the
		// back stack.
		Intent intent = new Intent(this, LoginMainActivity.class);
		startActivity(intent);
		mActivity.finish();
	}
	private void initView(){
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		agreement_webview_1 = (WebView)findViewById(R.id.agreement_webview_1);
		agreement_webview_2 = (WebView)findViewById(R.id.agreement_webview_2);
		
		btn_check_1 = (ImageView)findViewById(R.id.id_agreement_check_1);
		btn_check_2 = (ImageView)findViewById(R.id.id_agreement_check_2);
		
		btn_check_3 = (ImageView)findViewById(R.id.id_agreement_check_3);
		
		lay_btn_ok = (ViewGroup)findViewById(R.id.lay_btn_ok);
		
		lay_btn1 = (LinearLayout)findViewById(R.id.lay_btn_1);
		lay_btn2 = (LinearLayout)findViewById(R.id.lay_btn_2);
		lay_btn3 = (LinearLayout)findViewById(R.id.lay_btn_3);
		
		tv_txt_1 = (TextView)findViewById(R.id.txt_1);
		tv_txt_2 = (TextView)findViewById(R.id.txt_2);
		
		lay_btn_ok.setOnClickListener( this );
		
		lay_btn1.setOnClickListener( this );
		lay_btn2.setOnClickListener( this );
		lay_btn3.setOnClickListener( this );
		
		tv_txt_1.setOnClickListener( this );
		tv_txt_2.setOnClickListener( this );
		
		// Both documents load as soon as the screen is built, and MoveDetail passes the same two
		// addresses to the detail screen.
		agreement_webview_1.loadUrl( "http://share-host.example/res/doc/SNSEMO_agree.htm" );
		
		agreement_webview_2.loadUrl( "http://share-host.example/res/doc/SNSEMO_privacy.htm" );
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.btn_back:
			clickBackBtn();
			break;
		case R.id.txt_1:
			{
				MoveDetail("0");
			}
			break;
		case R.id.lay_btn_1:
			{
				// Toggles check 1, then recolours the confirm button from the resulting state.
				if(!btn_check_1.isSelected())
					btn_check_1.setSelected(true);
				else
					btn_check_1.setSelected(false);

				if(btn_check_1.isSelected()&&btn_check_2.isSelected())
					setConfirmButtonOnOff(true);
				else
					setConfirmButtonOnOff(false);
			}
			break;
		case R.id.txt_2:
			{
				MoveDetail("1");
			}
			break;
		case R.id.lay_btn_2:
			{
				// Pressing this row always clears check 3, keeping checks 2 and 3 exclusive.
				btn_check_3.setSelected(false);
				if(!btn_check_2.isSelected())
					btn_check_2.setSelected(true);
				else
					btn_check_2.setSelected(false);
				
				if(btn_check_2.isSelected()&&btn_check_1.isSelected())
					setConfirmButtonOnOff(true);
				else
					setConfirmButtonOnOff(false);
			}
			break;
			
		case R.id.lay_btn_3:
			{
				// Check 3 clears check 2, so the confirm button always ends up grey here.
				btn_check_2.setSelected(false);
				if(!btn_check_3.isSelected())
					btn_check_3.setSelected(true);
				else
					btn_check_3.setSelected(false);
				
				setConfirmButtonOnOff(false);
			}
			break;
		case R.id.lay_btn_ok:
			{
				// Check 1 is tested before check 2, so with neither selected only the first notice
				// appears; with both selected LoginEmailJoinActivity opens and this screen closes.
				boolean check1 = btn_check_1.isSelected();
				boolean check2 = btn_check_2.isSelected();
				String str_agree_1 = getString(R.string.str_join_agr_1);
				String str_agree_2 = getString(R.string.str_join_agr_2);
				
				if(!check1){
					createInflaterDialog(str_agree_1+"\n").show();
				}else if(!check2){
					createInflaterDialog(str_agree_2+"\n").show();
				}else{
					Intent intent = new Intent(this, LoginEmailJoinActivity.class);
					mActivity.startActivity(intent);
					mActivity.finish();
				}
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * mode is "0" when called from the first text and "1" from the second, and both document
	 * addresses are always sent.
	 */
	private void MoveDetail(String mode)
	{
		Intent intent = new Intent(this, LoginAgreeDetailActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("url_1", "http://share-host.example/res/doc/SNSEMO_agree.htm");
		intent.putExtra("url_2", "http://share-host.example/res/doc/SNSEMO_privacy.htm");
		startActivity(intent);
	}
	
	// The button colour follows the current check state; the argument is not used
	private void setConfirmButtonOnOff(boolean mode)
	{
		boolean check1 = btn_check_1.isSelected();
		boolean check2 = btn_check_2.isSelected();
		
		if(check1 && check2)
			lay_btn_ok.setBackgroundColor(Color.parseColor("#00aa00"));
		else
			lay_btn_ok.setBackgroundColor(Color.parseColor("#777777"));
	}
	
	@SuppressLint("NewApi")
	private AlertDialog createInflaterDialog(String title) {
		
		String strOk = getString( R.string.str_com_ok );
		
		AlertDialog.Builder ab;
		try{
			// Falls back to the unthemed builder on platforms without the two-argument
			// constructor.
			ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		}catch(NoSuchMethodError e){
			ab = new AlertDialog.Builder(mActivity);
		}
        ab.setMessage(title);
         
		// The only button sits in the negative slot, is labelled OK, and just dismisses the
		// dialog.
		ab.setNegativeButton(strOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        return ab.create();
    }
	
	private void checkKakao(String type){
		Log.d("TEST","##################### LoginAgreeActivity type : " +type);
		// Passes type straight to LoginKaKao, creating the helper first if there is none.
		getKakaoCheck().LoginKaKao(type);
	}
	private void clearKakao(){
		if(kakaoCheck != null)
		{
			kakaoCheck.dispose();
			kakaoCheck = null;
		}
	}
	private CKakaoLoginCheck getKakaoCheck()
	{
		// Because creation is lazy, onActivityResult also builds a helper when none exists and
		// forwards every result to it.
		if(kakaoCheck == null)
		{
			kakaoCheck = new CKakaoLoginCheck(this,mKakaoHandler);
		}
		return kakaoCheck;
	}
	private Handler mKakaoHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			// Every result from the Kakao check releases it
			switch(msg.what)
			{
			default:
				clearKakao();
			
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		getKakaoCheck().onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
}
