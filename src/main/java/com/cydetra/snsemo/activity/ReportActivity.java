/*
 * Collects a report made of a name, email, optional phone, homepage URL and description, and sends
 * it through Protocol's RPT_0010 request. On creation it fills arrMail with device account names
 * that look like email addresses, but only if the account permission is already granted. Tapping
 * an empty email field then offers those addresses in a picker instead of the keyboard. Text
 * watchers recolor the submit button as fields change, while the submit click runs its own
 * validation. The DoneTaskListener callbacks hide the loading indicator and then show either the
 * completion popup, whose OK closes this screen, or a toast with the server message.
 */
package com.cydetra.snsemo.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.KeyboardController;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 신고 및 무역운영센터
 **/
public class ReportActivity extends Activity implements View.OnClickListener, DoneTaskListener {

	private Activity mActivity = null;
	private LinearLayout btn_Login = null;
	private EditText edit_name = null;
	private EditText edit_email = null;
	private EditText edit_phone = null;
	private EditText edit_url = null;
	private EditText edit_desc = null;
	/**
	 * Email-shaped account names collected by getGmail, kept in account order so a picker index
	 * maps straight back into this list. It stays empty when the permission is missing or no
	 * account matches, and then onClick never opens the picker. Duplicates are not filtered.
	 */
	private ArrayList<String> arrMail = new ArrayList<String>();
	
	private String permission_1 = android.Manifest.permission.GET_ACCOUNTS;
	private String message1 ="";
	private String[] mPermission = new String[] { permission_1 };	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		mActivity = ReportActivity.this;
		
		//화면초기화
		initView();
		
		startPerMissionCheck();		
	}

	/**
	 * 화면 초기화
	**/
	private void initView() {
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// The submit row is a LinearLayout acting as a button; it is clickable in every state and
		// checkOKBtn only changes its color.
		btn_Login = (LinearLayout)findViewById(R.id.lay_btn_ok);		
		btn_Login.setOnClickListener(this);
		
		edit_name = (EditText)findViewById(R.id.edit_name);
		edit_email = (EditText)findViewById(R.id.edit_email);
		edit_phone = (EditText)findViewById(R.id.edit_phone);
		edit_url = (EditText)findViewById(R.id.edit_url);
		edit_desc = (EditText)findViewById(R.id.edit_desc);
		
		// Clicks on the email field are routed to onClick so that an empty field can open the
		// account picker instead of the keyboard.
		edit_email.setOnClickListener(this);
		
		//이름 텍스트변화 리스너
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count)  {
				// Each of the four required fields re-evaluates the button color on every edit;
				// the phone field has no watcher because it is not required.
				checkOKBtn();
			}
			@Override public void beforeTextChanged (CharSequence s, int start, int count, int after)  {}
			@Override public void afterTextChanged (Editable s)  {}
		});
		
		//이메일 텍스트변화 리스너
		edit_email.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count)  {
				checkOKBtn();
			}
			@Override public void beforeTextChanged (CharSequence s, int start, int count, int after)  {}
			@Override public void afterTextChanged (Editable s)  {}
		});
		
		//홈페이지 url 텍스트변화 리스너
		edit_url.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count)  {
				checkOKBtn();
			}
			@Override public void beforeTextChanged (CharSequence s, int start, int count, int after)  {}
			@Override public void afterTextChanged (Editable s)  {}
		});
		
		//신고내용 텍스트변화 리스너
		edit_desc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged (CharSequence s, int start, int before, int count)  {
				checkOKBtn();
			}
			@Override public void beforeTextChanged (CharSequence s, int start, int count, int after)  {}
			@Override public void afterTextChanged (Editable s)  {}
		});
	}
	
	/**
	 * 하단 버튼 활성화 처리
	 */
	private void checkOKBtn() {
		
		String strName = edit_name.getText().toString();
		String strEmail = edit_email.getText().toString();
		String strUrl = edit_url.getText().toString();
		String strDesc = edit_desc.getText().toString();
		
		// Only length is checked, so spaces count as content, and phone plays no part. Example:
		// with name, email and URL filled but the description empty, the button is grey #777777;
		// typing one character into the description turns it green #00aa00.
		if( strName.length() > 0 && strEmail.length() > 0 && strUrl.length() > 0 && strDesc.length() > 0) {
			btn_Login.setBackgroundColor(Color.parseColor("#00aa00"));
		}
		else {
			btn_Login.setBackgroundColor(Color.parseColor("#777777"));
		}
	}
	


	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.edit_email:
			{
				String email = edit_email.getText().toString();
				// The picker appears only when the field is empty and at least one account was
				// found; once an address is in the field, a tap just brings up the keyboard for
				// editing.
				if( email.length() == 0 && arrMail.size() > 0) {
					//키패드 닫기
					KeyboardController.getInstance(mActivity).closeKeyboard(edit_email);
					//이메일 팝업 호출
					showPopupEmail(mActivity);
				}
				else {
					//키패드 오픈
					KeyboardController.getInstance(mActivity).showKeyboard(edit_email);
				}
			}
			break;
		
		case R.id.btn_back:
			mActivity.finish();
			break;
			
		case R.id.lay_btn_ok:
			{
				String strName = edit_name.getText().toString();
				String strEmail = edit_email.getText().toString();
				String strUrl = edit_url.getText().toString();
				String strDesc = edit_desc.getText().toString();
				String strPhone = edit_phone.getText().toString();
				
				String str_name = getString(R.string.str_report_3);
				String str_email = getString(R.string.str_join_email_1);
				String str_report_1 = getString(R.string.str_report_5);
				String str_report_2 = getString(R.string.str_report_6);
				
				// Fields are checked in the order name, email, URL, description, and only the
				// first empty one gets a dialog and focus; phone may be empty and is still sent.
				// Example: with name and URL filled but email empty, the email message is shown
				// and the URL is never examined.
				if(strName.length()<1){
					AlertDialog dialog = Utill.createInflaterDialog(mActivity, str_name+"\n", edit_name);
					dialog.show();
					edit_name.requestFocus();
				}
				else if(strEmail.length()<1){
					AlertDialog dialog = Utill.createInflaterDialog(mActivity, str_email+"\n", edit_email);
					dialog.show();
					edit_email.requestFocus();
				}
				else if(strUrl.length()<1){
					AlertDialog dialog = Utill.createInflaterDialog(mActivity, str_report_1+"\n", edit_url);
					dialog.show();
					edit_url.requestFocus();
				}
				else if(strDesc.length()<1){
					AlertDialog dialog = Utill.createInflaterDialog(mActivity, str_report_2+"\n", edit_desc);
					dialog.show();
					edit_desc.requestFocus();
				}
				else {
					// The completion dialog opens when the server has taken the report.
					Protocol.getInstance(mActivity).req_RPT_0010(mActivity, strName, strEmail, strPhone, strUrl, strDesc);
				}
			}
			break;
		}
		
	}
	
	/**
	 * 서버전송후 완료 팝업 호출.
	 * @param Activity
	 * @return AlertDialog
	 **/
	@SuppressLint("NewApi")
	public static AlertDialog showPopupOK(final Activity mContext) {
		
		// Static, so it works with any Activity passed in; the OK button finishes that activity,
		// which in the report flow closes the form after a successful send.
		String strOk = mContext.getString(R.string.str_com_ok);
		String strReport_ok = mContext.getString(R.string.str_report_7);
		
		AlertDialog dialog =null;
		
		if(mContext!=null){
			AlertDialog.Builder builder = null;
			// If the two-argument themed Builder constructor is missing at runtime, the
			// NoSuchMethodError is caught and a default-themed builder is used instead.
			try {
				builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
			} catch (NoSuchMethodError e) {
				builder = new AlertDialog.Builder(mContext);
			}
			builder.setMessage(strReport_ok);
			
			
			builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {	
					if(which==DialogInterface.BUTTON_POSITIVE ){
						mContext.finish();
					}
				}			
			});
			// builder.show() both creates and displays the dialog, and that instance is returned.
			dialog = builder.show();
		}
		
		return dialog;
	}
	
	/**
	 * 구글 이메일 팝업 호출.
	 * @param Context
	 * @return void
	 **/
	@SuppressLint("NewApi")
	public void showPopupEmail(final Context mContext) {
		
		String str_title = getString(R.string.str_join_email_2);
		String str_calcel_btn = getString(R.string.str_com_cancel);
		
		
	    AlertDialog.Builder builder = null;
	    
	    // Copies arrMail into the array form that setSingleChoiceItems needs, keeping the order so
	    // the clicked index also indexes arrMail.
	    final CharSequence[] items = new CharSequence[arrMail.size()];
		for (int i = 0; i < arrMail.size(); i++) {
		    items[i] = arrMail.get(i);
		}
	
		try {
			builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			builder = new AlertDialog.Builder(mContext);
		}
	    
	    builder.setTitle(str_title);

	    // Index 0 is pre-checked, but nothing is written until the user taps an item; a tap fills
	    // the email field with that address, reopens the keyboard and dismisses the picker.
	    builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	           
	        	KeyboardController.getInstance(mActivity).showKeyboard(edit_email);
	        	
	        	edit_email.setText(arrMail.get(item));
	            dialog.dismiss();
	        }
	    }).setNegativeButton(str_calcel_btn, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Cancel leaves the field empty and reopens the keyboard for manual entry.
				KeyboardController.getInstance(mActivity).showKeyboard(edit_email);	
			}
	    	
	    });
	    
	    AlertDialog dialog = builder.create();
	    dialog.show();
	    
	    
	}
	
	private void getGmail(){
		
		// Check whether the permission is already granted or not.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			
			// Only accounts whose name matches Patterns.EMAIL_ADDRESS are kept, and other account
			// names are skipped. Each call appends, so a second call would add the same addresses
			// again.
			Account[] accounts = AccountManager.get(mActivity).getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
				    String possibleEmail = account.name;
				    Log.d("TEST", "possibleEmail : "+possibleEmail);
				    arrMail.add(possibleEmail);
				    
				    // 날라온값이 여기서 Email 형식이 맞는지 검사해서 셋팅
				}
			}
		}
	}
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		
		String protocolType = result.getString(Const.PROTOCOL_TYPE);
		CDialog.hideLoading();
		
		// Only an RPT_0010 reply opens the completion popup; any other type just clears the
		// loading indicator.
		if(Const.PROTOCOL_RPT_0010.equals(protocolType)){
			showPopupOK(mActivity);
		}

	}

	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		result.getString(Const.PROTOCOL_TYPE);
		CDialog.hideLoading();
		// The report was not taken: the screen stays open with the server's message.
		CToast.showToast(mActivity, result.getString("message"));
	}
	
	
	/**
	 * 권한허락
	 */
	private void checkOK(){
		// Runs the account scan; the grant test itself is inside getGmail.
		getGmail();
	}
	
	
	
	/**
	 * 권한거절
	 */
	private void checkCancel(){
		
	}

	
	
	/**
	 * Called once from onCreate and goes straight to checkOK, so the picker only has data when
	 * GET_ACCOUNTS is already granted at creation.
	 */
	private void startPerMissionCheck(){	
		checkOK();
	}
}
