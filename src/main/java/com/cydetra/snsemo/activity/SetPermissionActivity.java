/*
 * Shows two setup rows, one for the accessibility service and one for drawing over other apps, and
 * keeps the screen open only while at least one of them still needs action. onResume re-checks
 * both on every return, greys both rows and highlights in green the ones still needed; when none
 * is needed, the activity finishes itself. The accessibility row leads through a dialog to the
 * system accessibility settings. The overlay row hands the request to a CPermissionCheck helper
 * wired to mPermissionHandler. A grant message stops On_Service if accessibility is on and the
 * service is running; otherwise it shows the accessibility dialog again.
 */
package com.cydetra.snsemo.activity;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.service.On_Service;
import com.cydetra.snsemo.util.CPermissionCheck;
import com.cydetra.snsemo.util.CPrefManager;

import java.util.List;

/**
 * 권한설정 화면.
 **/
public class SetPermissionActivity extends Activity implements View.OnClickListener {

	private Activity mActivity = null;
	private LinearLayout btn_Login = null;
	private LinearLayout btn_1 = null;
	private LinearLayout btn_2 = null;
	
	
	private String permission_1 = android.Manifest.permission.SYSTEM_ALERT_WINDOW;
	private String message1 ="";
	
	
	/**
	 * The single permission handed to CPermissionCheck for the overlay row.
	 */
	private String[] mPermission = new String[] { permission_1 };	
	
	boolean isPCheck = false;
	/**
	 * Created by the overlay click or by getPcheck, and released by clearPermission after the
	 * handler receives either result.
	 */
	CPermissionCheck pCheck = null;
    
	// 1001: 권한허락, 1002: 권한거절
	private Handler mPermissionHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Both outcomes dispose the helper and null the field, so the next overlay tap builds
			// a fresh one.
			switch (msg.what) {
			case 1001:
				checkOK();
				clearPermission();
				break;

			case 1002:
				checkCancel();
				clearPermission();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpermission);
		Log.d("TEST", "==================== setPermissionActivity");
		mActivity = SetPermissionActivity.this;
		
		init();
	}

	private void init() {
		
		btn_1 = (LinearLayout)findViewById(R.id.lay_btn_1);
		btn_2 = (LinearLayout)findViewById(R.id.lay_btn_2);
		
		btn_1.setOnClickListener(this);
		btn_2.setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        
        // Re-evaluated on every resume, so coming back from a system settings screen updates the
        // rows or closes this screen.
        pushPremissionCheck();
    }
	
	private void pushPremissionCheck() {
		boolean isCheck = false;
		btn_1.setBackgroundColor(Color.parseColor("#cccccc"));
		btn_2.setBackgroundColor(Color.parseColor("#cccccc"));
		
		// The accessibility row is needed only when this app's service is not enabled and the
		// stored PREFS_ACCESS value is not "on"; any other stored value, including the "off"
		// written by the dialog's cancel button, keeps the row highlighted.
		if(!checkAccessibilityPermissions() && !CPrefManager.getPrefString(mActivity, CPrefManager.PREFS_ACCESS).equals("on")){
			btn_1.setBackgroundColor(Color.parseColor("#00aa00"));
			isCheck = true;
		}
		
		// The overlay check applies only from API 23, where Settings.canDrawOverlays exists; on
		// older versions the second row is never needed. Example: on API 22 with accessibility
		// enabled, isCheck stays false and the screen closes at once.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			if(!Settings.canDrawOverlays(mActivity)){
				btn_2.setBackgroundColor(Color.parseColor("#00aa00"));
				isCheck = true;
			}
		}
		
		if(!isCheck) {
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.lay_btn_1: {
			// Repeats the onResume condition, so tapping a row that is already satisfied and grey
			// does nothing.
			if(!checkAccessibilityPermissions() && !CPrefManager.getPrefString(mActivity, CPrefManager.PREFS_ACCESS).equals("on")){
				String message = mActivity.getString(R.string.str_permission_access);
				showPermissionDialog(message);
			}
			break;
		}
		case R.id.lay_btn_2: {
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				if(!Settings.canDrawOverlays(mActivity)){
					
					message1 = getString(R.string.str_permission_floating);
					// A new helper replaces any previous one here, built with the current message;
					// getPcheck then returns this same instance to start the check.
					pCheck = new CPermissionCheck(this, mPermissionHandler, mPermission, message1);
					getPcheck().permissionCheck();
				}
			}
			break;
		} 
		}
	}
	
	/**
	 * 권한허락
	 */
	private void checkOK(){
		Log.d("TEST", "################### check OK");
		startService();
	}
		
	/**
	 * 권한거절
	 */
	private void checkCancel(){
		Log.d("TEST", "################### check cancel");
	}
	
	/**
	 * 퍼미션 체크 클래스 변수 해제.
	 **/
	private void clearPermission(){
		
		if(pCheck !=null){
			pCheck.dispose();
			pCheck = null;
		}
	}
	
	/**
	 * 퍼미션 체크 클래스 변수.
	 * @return CPermissionCheck
	 **/
	private CPermissionCheck getPcheck(){
		
		if(pCheck==null){
			// Built lazily with whatever message1 holds; onRequestPermissionsResult also goes
			// through here, so it gets a helper even if none was pending.
			pCheck = new CPermissionCheck(this, mPermissionHandler, mPermission, message1);
		}
		
		return pCheck;
	}
	
	 /**
     * 결과 코드를 로그로 남긴다.
     **/
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{ 
		// Only logs the code; the rows are refreshed by onResume when this screen returns to the
		// front.
		Log.d("TEST", "################################");
		Log.d("TEST", "======================== resultCode : " + resultCode);
		Log.d("TEST", "################################");
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded to the current helper, which getPcheck creates if needed.
		getPcheck().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	
	//접근성체크를한다.
	public boolean checkAccessibilityPermissions() {
			
		AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
		// Only enabled services that report spoken feedback are listed. The result is true when
		// any of them belongs to this application's package name, and false for an empty list.
		List<AccessibilityServiceInfo> list = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
		
		for (int i = 0; i < list.size(); i++) {
			AccessibilityServiceInfo info = list.get(i);
			Log.d("TEST", "info.getResolveInfo().serviceInfo.packageName : "+info.getResolveInfo().serviceInfo.packageName);
			Log.d("TEST", "getApplication().getPackageName():"+getApplication().getPackageName());
			if(info.getResolveInfo().serviceInfo.packageName.equals(getApplication().getPackageName())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 접근성 퍼미션 체크후 실행 중인 서비스를 종료한다.
	 */
	private void startService(){
		
		String message = mActivity.getString(R.string.str_permission_access);
		
		// When accessibility is enabled, a running On_Service is stopped and nothing else happens;
		// when it is not, the accessibility dialog is shown again.
		boolean isAccess = checkAccessibilityPermissions();
		
		if(isAccess){
			
			boolean isService = checkService(mActivity, "com.cydetra.snsemo.service.On_Service");
			
			if(isService){
				// 기존실행서비스 종료
				mStopService(mActivity, On_Service.class);
			}
			
		}else{
			// 허용권한창
			CPrefManager.getPrefString(mActivity, CPrefManager.PREFS_ACCESS);
			
			showPermissionDialog(message);
		}
	}
	
	private boolean checkService(Context context, String strClassName) {
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningServiceInfo> procInfos = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100);
		for( int i = 0; i < procInfos.size(); i++ ) {
			ActivityManager.RunningServiceInfo info = procInfos.get(i);
			if( info.started ) {
				if( info.service.getClassName().equals(strClassName) ) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	private void mStopService(Context context, @SuppressWarnings("rawtypes") Class mClass){
		Intent intent = new Intent(context, mClass);
		// Stops the service through an explicit Intent for the given class.
		context.stopService(intent);
	}
	
	
	private void showPermissionDialog(String message) {
		
		String strCancel = mActivity.getString(R.string.str_com_cancel);
		String strSet = mActivity.getString(R.string.str_com_set);
		
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mActivity,AlertDialog.THEME_HOLO_LIGHT);
		} catch ( NoSuchMethodError e ) {
			ab = new AlertDialog.Builder(mActivity);
		}
		
		// The dialog is not cancelable, so the user must choose a button: the positive one opens
		// the system accessibility settings, and the negative one stores "off" under PREFS_ACCESS.
		ab.setCancelable(false).setMessage(message).setPositiveButton(strSet, new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	 			startActivity(intent);
        	}
        }).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		CPrefManager.setPrefStringAndCommit(mActivity, CPrefManager.PREFS_ACCESS, "off");
        	}
        });
		ab.create();
		ab.show();
	}
}
