/*
 * Handles email sign-up, either with a typed ID and password or, when a Kakao ID is stored in
 * shared preferences, with that Kakao ID and token in their place, so that only the email is asked
 * for. On start, the GET_ACCOUNTS permission is checked (through CPermissionCheck on API 23 and
 * later). Once it is allowed, device accounts whose names are email addresses are gathered into
 * arrMail and offered when the empty email field is tapped. The OK button validates the fields,
 * URL-encodes the password and sends req_MEM_0010. The reply arrives in onTaskComplete, which
 * stores the auth key and user sequence and closes the screen, or in onTaskError, which shows the
 * server message. The permission and Kakao helpers are created lazily and disposed through their
 * Handlers.
 */
package com.cydetra.snsemo.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.CKakaoLoginCheck;
import com.cydetra.snsemo.util.CPermissionCheck;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.KeyboardController;
import com.cydetra.snsemo.util.Utill;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmailJoinActivity extends Activity implements View.OnClickListener, DoneTaskListener
{	
	private EditText edit_id = null;
	private EditText edit_pw = null;
	private EditText edit_email= null;	
	private LinearLayout  btn_Login;
	private Activity mActivity;
	/**
	 * Kakao ID read from shared preferences in initView. When it is non-empty, the screen runs in
	 * Kakao mode: the ID and password rows are hidden, and this value and kakaotoken are sent as
	 * the ID and password.
	 */
	private String kakaoid    = null;
	private String kakaotoken = null;	
	/**
	 * Email-shaped account names filled by getGmail and offered by showPopupEmail. The list stays
	 * empty if the permission is refused.
	 */
	private ArrayList<String> arrMail = new ArrayList<String>();
	
	private String  permission_1 = Manifest.permission.GET_ACCOUNTS;
	/**
	 * Permission explanation text. startPerMissionCheck sets it before getPcheck first builds the
	 * checker, because the checker receives it at construction.
	 */
	private String  message1     = "";
	private String[] mPermission =  { permission_1 };
	CPermissionCheck pCheck = null;
		
	
/*******************************************************************************
 * onCreate
 ******************************************************************************/
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.activity_login_email);
	mActivity = this;

	initView();	
	
	startPerMissionCheck();
}

/*******************************************************************************
 * onBackPressed
 ******************************************************************************/
@Override
public void onBackPressed()
{
	// The hardware back key passes "logout" to the Kakao helper before returning to the main login
	// screen; the on-screen back button only calls clickBackBtn.
	checkKakao("logout");	
	clickBackBtn();
}

/*******************************************************************************
 * back btn event
 ******************************************************************************/
private void clickBackBtn()
{
	// Returns to LoginMainActivity explicitly, then finishes this screen.
	Intent intent = new Intent(this, LoginMainActivity.class );
	startActivity(intent);
	
	mActivity.finish();
}

/*******************************************************************************
 * initView
 ******************************************************************************/
private void initView()
{
	findViewById(R.id.btn_back).setOnClickListener(this);

	btn_Login = (LinearLayout)findViewById(R.id.lay_btn_ok);
	btn_Login.setOnClickListener(this);
	
	TextView text_sinup = (TextView)findViewById(R.id.text_sinup);
	LinearLayout  lay_idpw = (LinearLayout)findViewById(R.id.lay_idpw);
	
	
	// The Kakao values are read before the text watchers are attached below, because checkOKBtn
	// reads kakaoid on every text change.
	kakaoid    = Utill.getInstance(mActivity).getSharedPreferences("kakaoid");
	kakaotoken = Utill.getInstance(mActivity).getSharedPreferences("kakaotoken");
	
	// In Kakao mode the label text changes and the ID/password rows are hidden, which leaves only
	// the email field.
	if(!kakaoid.equals(""))
	{
		text_sinup.setText( getString(R.string.str_join_email_4_1) ); 
		lay_idpw.setVisibility(View.GONE);
	}

	edit_email = (EditText)findViewById(R.id.edit_email);
	edit_id = (EditText)findViewById(R.id.edit_id);
	edit_pw = (EditText)findViewById(R.id.edit_pw);
	
	edit_email.setOnClickListener(this);
	
	edit_pw.setOnEditorActionListener(new TextView.OnEditorActionListener()
	{
	    @Override
	    public boolean onEditorAction(TextView textView, int act_id, KeyEvent keyEvent)
	    {
	        boolean bHandled = false;
	        if (act_id == EditorInfo.IME_ACTION_DONE)
	        {
	            // Pressing Done on the password keyboard runs the same path as tapping OK,
	            // including validation.
	            onClick(btn_Login);  //done이 클릭되어졌을때 실행할 이벤트...
	            bHandled = true;
	        }
	        return bHandled;
	    }
	});
	
	// All three fields recolor the OK button on every change through checkOKBtn.
	edit_email.addTextChangedListener(new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			checkOKBtn();
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			
		}});
	
	edit_id.addTextChangedListener(new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			checkOKBtn();
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			
		}});
	
	edit_pw.addTextChangedListener(new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			checkOKBtn();
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			
		}});
}

	
/*******************************************************************************
 * 버튼 설정
 ******************************************************************************/
private void checkOKBtn()
{
	// Only the background color changes here; the button stays clickable, and onClick does its own
	// validation. In Kakao mode a non-empty email alone turns it green. Otherwise email, ID and
	// password must all be non-empty.
	String strEmail = edit_email.getText().toString();
	String strID    = edit_id.getText().toString();
	String strPW    = edit_pw.getText().toString();
	
	if(!kakaoid.equals(""))  //카카오계정으로 가입시 이메일주소만 체크함...
	{
		if ( strEmail.length() > 0 )
		{
			btn_Login.setBackgroundColor(Color.parseColor("#00aa00"));
		}
		else
		{
			btn_Login.setBackgroundColor(Color.parseColor("#777777"));
		}		
	}
	else
	{
		if ( (strEmail.length() > 0) && (strID.length() > 0) && (strPW.length() > 0) )
		{
			btn_Login.setBackgroundColor(Color.parseColor("#00aa00"));
		}
		else
		{
			btn_Login.setBackgroundColor(Color.parseColor("#777777"));
		}
	}	
}


private void getGmail()
{
	// The permission is checked again here, so neither the direct call on older platforms nor the
	// call after the permission flow reads accounts without access. Each call appends matches
	// without clearing arrMail.
	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
	{
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(mActivity).getAccounts();
		
		for (Account account : accounts)
		{
			// Account names that do not match Patterns.EMAIL_ADDRESS are skipped.
			if (emailPattern.matcher(account.name).matches())
			{
				String possibleEmail = account.name;
				
				Log.d("TEST", "possibleEmail : " + possibleEmail);
				
				arrMail.add(possibleEmail);
			}
		}
	}
}

/**
 * URL-encodes a password as UTF-8 for the request; for example, "a b&c" becomes "a+b%26c".
 * LoginLoginActivity uses it too, so both screens send passwords in the same form. If encoding
 * throws, the stack trace is printed and an empty string is returned.
 */
static String getUrlEncodedString(String orginPasswd )
{
	String encodedPasswd = "";

	try
	{
		encodedPasswd = URLEncoder.encode(orginPasswd, "utf-8");
	}
	catch (UnsupportedEncodingException e)
	{
		e.printStackTrace();
	}

	return encodedPasswd;
}

/*******************************************************************************
 * OnClickListener
 ******************************************************************************/
@Override
public void onClick(View v)
{
	String str_email = getString(R.string.str_join_email_1);
	String str_id = getString(R.string.str_login_3);
	String str_pw = getString(R.string.str_login_4);
	
	switch (v.getId())
	{
	case R.id.btn_back:
		clickBackBtn();
		break;

	case R.id.lay_btn_ok:
		String strEmail = edit_email.getText().toString();
		String strID    = edit_id.getText().toString();
		String strPW    = edit_pw.getText().toString();
		String sType    = "I"; //I:아이디, C:카카오
		
		if(!kakaoid.equals(""))  //카카오계정으로 가입시 이메일주소만 체크함...
		{
			// In Kakao mode the stored Kakao ID and token replace the typed ID and password, and
			// the type becomes "C". The ID and password checks below then pass whenever both
			// stored values are non-empty.
			strID    = kakaoid;  
			strPW    = kakaotoken;
			sType    = "C";
		}
		
		// Fields are checked in the order email, ID, password. The first empty one gets a dialog
		// and the focus, and break leaves the switch without sending the request.
		if(strEmail.length() < 1)
		{
			Utill.createInflaterDialog(mActivity, str_email+"\n", edit_email ).show();
			edit_email.requestFocus();
			break;
		}

		if(strID.length() < 1)
		{
			Utill.createInflaterDialog(mActivity, str_id+"\n", edit_id ).show();
			edit_id.requestFocus();
			break;
		}

		if(strPW.length() < 1)
		{
			Utill.createInflaterDialog(mActivity, str_pw+"\n", edit_pw ).show();
			edit_pw.requestFocus();
			break;
		}
		
		// Encoding runs after the empty checks, so validation sees the raw password length.
		strPW = getUrlEncodedString(strPW);
		
		// The loading dialog shown here is hidden in both onTaskComplete and onTaskError.
		CDialog.showLoading(mActivity);
		Protocol.getInstance(mActivity).req_MEM_0010(mActivity, strID, strPW, strEmail, sType);
		break;

	case R.id.edit_email :
		String email = edit_email.getText().toString();
		
		// Tapping the field while it is empty and accounts were found swaps the keyboard for the
		// account chooser. Once the field has text, a tap just brings the keyboard up.
		if( (email.length() == 0) && (arrMail.size() > 0) )
		{
			KeyboardController.getInstance(mActivity).closeKeyboard(edit_email);
			showPopupEmail(mActivity);
		}
		else
		{
			KeyboardController.getInstance(mActivity).showKeyboard(edit_email);	
		}
		
		break;
	}
}


/*******************************************************************************
 * showPopupEmail
 ******************************************************************************/
@SuppressLint("NewApi")
public void showPopupEmail(Context mContext)
{
	final String str_title      = getString(R.string.str_join_email_2);
	final String str_calcel_btn = getString(R.string.str_com_cancel);

	// Copies arrMail into the array AlertDialog expects. This method is reached from onClick only
	// when arrMail is non-empty.
	CharSequence[] items = new CharSequence[arrMail.size()];
	
	for (int i = 0; i < arrMail.size(); i++)
	{
		items[i] = arrMail.get(i);
	}
	
	android.app.AlertDialog.Builder builder;

	try
	{
		// The themed constructor is tried first. NoSuchMethodError falls back to the plain builder
		// on platforms that lack it.
		builder = new android.app.AlertDialog.Builder(mContext, android.app.AlertDialog.THEME_HOLO_LIGHT);
	}
	catch (NoSuchMethodError e)
	{
		builder = new android.app.AlertDialog.Builder(mContext);
	}

	builder.setTitle(str_title);
	
	// Item 0 is shown preselected, but only a tap on an item fills the field. The new text fires
	// the watcher, so checkOKBtn recolors the button.
	builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(final DialogInterface dialog, final int index)
		{
			KeyboardController.getInstance(mActivity).showKeyboard(edit_email);
			edit_email.setText(arrMail.get(index) );
			dialog.dismiss();
		}
	})
	
	.setNegativeButton(str_calcel_btn, new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int id)
		{
			KeyboardController.getInstance(mActivity).showKeyboard(edit_email);
		}
	});
	
	android.app.AlertDialog dialog = builder.create();
	dialog.show();
}

	
/*******************************************************************************
 * onTaskComplete
 * @throws JSONException 
 ******************************************************************************/
@Override
public void onTaskComplete(JSONObject result) throws JSONException
{
	String protocolType = result.getString(Const.PROTOCOL_TYPE);

	CDialog.hideLoading();
	
	// Only MEM_0010 replies are handled; other protocol types just have the loading dialog hidden.
	if (Const.PROTOCOL_MEM_0010.equals(protocolType))
	{
		JSONObject data = result.getJSONObject("data");

		String authkey = data.getString("authkey");

		String duserseq = data.getString("duserseq");

		// The returned auth key and user sequence are saved through setUserInfo before the screen
		// closes.
		Utill.getInstance(mActivity).setUserInfo(mActivity, authkey, duserseq);	
		
		Utill.getInstance(mActivity).hideKeyboard(mActivity, edit_id);
		Utill.getInstance(mActivity).hideKeyboard(mActivity, edit_pw);
		Utill.getInstance(mActivity).hideKeyboard(mActivity, edit_email);
		
		// Finishes without starting another activity, unlike the back path; the confirmation toast
		// is still shown afterwards.
		mActivity.finish();
		
		String str_join_ok = getString(R.string.str_join_email_3);
		CToast.showToast(mActivity, str_join_ok);		
	}
}

/*******************************************************************************
 * onTaskError 
 * @throws JSONException 
 ******************************************************************************/
@Override
public void onTaskError(JSONObject result) throws JSONException
{
	String protocolType = result.getString(Const.PROTOCOL_TYPE);

	CDialog.hideLoading();

	if (Const.PROTOCOL_MEM_0010.equals(protocolType))
	{
		// The server's message field is shown unchanged as a toast.
		String strMessage = result.getString("message");
		
		CToast.showToast(this, ""+strMessage);	
	}
}

private void checkOK()
{
	// getGmail re-checks the permission itself before reading accounts.
	getGmail();	
}

private void checkCancel()
{
}

// 권한 처리 
private void startPerMissionCheck()
{
	// 버전체크
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
	{
		message1 = getString(R.string.str_permission_account);
		
		// On API 23 and later, CPermissionCheck runs the request flow and reports back through
		// mPermissionHandler. Earlier versions grant permissions at install, so accounts are read
		// at once.
		getPcheck().permissionCheck();
	}
	else
	{
		checkOK();
	}
}

private void clearPermission()
{
	// Disposes the checker and drops the reference, so the next getPcheck builds a fresh one.
	if (pCheck != null)
	{
		pCheck.dispose();
		pCheck = null;
	}
}

private CPermissionCheck getPcheck()
{
	if (pCheck == null)
	{
		pCheck = new CPermissionCheck(this, mPermissionHandler, mPermission, message1);
	}
	return pCheck;
}

private Handler mPermissionHandler = new Handler()
{
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 1001: // 체크가 끝남 (허용)
			// Accounts are read first; only then is the checker disposed.
			checkOK();
			clearPermission();
			break;

		case 1002: // 체크가 끝남 (취소)
			checkCancel();
			clearPermission();
			break;
		}
	}
};

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
{
	// The Kakao helper gets the first chance at each result. Only when it returns false is the
	// result forwarded to the permission checker. Both getters recreate their helper if it was
	// cleared.
	if(!getKakaoCheck().onActivityResult(requestCode, resultCode, data))
	{
		getPcheck().onActivityResult(requestCode);		
	}
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
{
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	// If the checker was already disposed, getPcheck creates a new one to receive the result.
	getPcheck().onRequestPermissionsResult(requestCode, permissions, grantResults);
}

//{kakao 로그인 체크 
CKakaoLoginCheck kakaoCheck = null;
private void checkKakao(String type)
{
	Log.d("TEST", "##################### LoginEmailJoinActivity type : " + type);
	
	// Passes the action string (only "logout" in this class) to the Kakao helper, creating the
	// helper if needed.
	getKakaoCheck().LoginKaKao(type);
}

private void clearKakao()
{
	if (kakaoCheck != null)
	{
		kakaoCheck.dispose();
		kakaoCheck = null;
	}
}

private CKakaoLoginCheck getKakaoCheck()
{
	if (kakaoCheck == null)
	{
		kakaoCheck = new CKakaoLoginCheck(this, mKakaoHandler);
	}
	return kakaoCheck;
}

private Handler mKakaoHandler = new Handler()
{
	@Override
	public void handleMessage(Message msg)
	{
		// Any message from the Kakao helper disposes it, whatever its code.
		switch (msg.what)
		{
		default:
			clearKakao();
			break;
		}
	}
};
//}kakao 로그인 체크 

}
