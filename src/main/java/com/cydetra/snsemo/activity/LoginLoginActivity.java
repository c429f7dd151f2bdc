/*
 * Logs in with an ID and password. Text watchers on both fields recolor the login button. onClick,
 * which is also reached through the keyboard Done action, checks that neither field is empty,
 * shows a loading dialog and sends req_MEM_0020 with type "I". onTaskComplete stores the returned
 * auth key and user sequence, hides the keyboard and finishes; onTaskError shows the server's
 * message. Back, by key or by button, returns to LoginMainActivity.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.Utill;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLoginActivity extends Activity implements View.OnClickListener, DoneTaskListener
{	
	private EditText edit_id = null;
	private EditText edit_pw = null;
	private Button  btn_Login;
	private Activity mActivity;
	
	
/*******************************************************************************
 * onCreate
 ******************************************************************************/
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.activity_login_login);
	mActivity = this;

	initView();	
}


/*******************************************************************************
 * onBackPressed
 ******************************************************************************/
@Override
public void onBackPressed()
{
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
	
	btn_Login = (Button)findViewById(R.id.btn_Login);
	btn_Login.setOnClickListener(this);
	
	edit_id = (EditText)findViewById(R.id.edit_id);
	edit_pw = (EditText)findViewById(R.id.edit_pw);
	
	edit_pw.setOnEditorActionListener(new TextView.OnEditorActionListener()
	{
	    @Override
	    public boolean onEditorAction(TextView textView, int act_id, KeyEvent keyEvent)
	    {
	        boolean bHandled = false;
	        if (act_id == EditorInfo.IME_ACTION_DONE)
	        {
	            // Pressing Done on the password keyboard runs the same path as tapping the login
	            // button, including validation.
	            onClick(btn_Login);  //done이 클릭되어졌을때 실행할 이벤트...
	            bHandled = true;
	        }
	        return bHandled;
	    }
	});
		
	
	// Both fields recolor the login button on every change through checkOKBtn.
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
	String strID    = edit_id.getText().toString();
	String strPW    = edit_pw.getText().toString();
	
	// Only the background color changes; the button stays clickable, and onClick validates the
	// fields itself. Green needs both ID and password to be non-empty.
	if ( (strID.length() > 0) && (strPW.length() > 0) )
	{
		btn_Login.setBackgroundColor(Color.parseColor("#00aa00"));
	}
	else
	{
		btn_Login.setBackgroundColor(Color.parseColor("#777777"));
	}

}
	
/*******************************************************************************
 * OnClickListener
 ******************************************************************************/
@Override
public void onClick(View v)
{
	String str_id = getString(R.string.str_login_3);
	String str_pw = getString(R.string.str_login_4);
	
	switch (v.getId())
	{
	case R.id.btn_back:
		clickBackBtn();
		break;

	case R.id.btn_Login:
		String strID    = edit_id.getText().toString();
		String strPW    = edit_pw.getText().toString();
		
		// The ID is checked before the password. The first empty field gets a dialog and the
		// focus, and break leaves the switch without sending the request.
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
				
		// The loading dialog is hidden again in both onTaskComplete and onTaskError.
		CDialog.showLoading(mActivity);
		// The password is URL-encoded as on the sign-up screen.
		Protocol.getInstance(mActivity).req_MEM_0020(mActivity, strID, LoginEmailJoinActivity.getUrlEncodedString(strPW), "I");
		break;
	}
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
	
	// Only MEM_0020 replies are handled; other protocol types just have the loading dialog hidden.
	if (Const.PROTOCOL_MEM_0020.equals(protocolType))
	{
		JSONObject data = result.getJSONObject("data");

		String authkey = data.getString("authkey");

		String duserseq = data.getString("duserseq");

		// The returned auth key and user sequence are saved through setUserInfo before the screen
		// closes.
		Utill.getInstance(mActivity).setUserInfo(mActivity, authkey, duserseq);	
		
		Utill.getInstance(mActivity).hideKeyboard(mActivity, edit_id);
		Utill.getInstance(mActivity).hideKeyboard(mActivity, edit_pw);
		
		// Finishes without starting another activity, unlike the back path; the success toast is
		// still shown afterwards.
		mActivity.finish();
		
		String str_login = getString(R.string.str_login_1);
		CToast.showToast(mActivity, str_login);		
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

	if (Const.PROTOCOL_MEM_0020.equals(protocolType))
	{
		// The server's message field is shown unchanged as a toast.
		String strMessage = result.getString("message");
		
		CToast.showToast(this, ""+strMessage);	
	}
}

}
