/*
 * Asks the user for a fixed set of runtime permissions on behalf of one Activity and reports the
 * outcome to a Handler as HAN_MSG_PERMISSION_OK or HAN_MSG_PERMISSION_CANCEL. permissionCheck
 * starts the flow: it either reports success at once, shows an explanation dialog, or asks the
 * system to request every permission. The owning Activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here. Those calls decide whether to report
 * success, re-explain, or send the user to the system settings screen, whose return leads back
 * into permissionCheck.
 */
package com.cydetra.snsemo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.cydetra.snsemo.R;

/**  
 * @FileName : CPermissionCheck.java
 * @Description : Permisson 체크 지원 class
 */
public class CPermissionCheck {
	private Activity mActivity = null;
	private String[] mPermission = null;
	
	public Handler getpHandler() {
		return pHandler;
	}

	private String message = ""; 
	private String message_set = "";
	/**
	 * Receives the OK or CANCEL message; every result of the flow is delivered only through this
	 * handler, never by a return value.
	 */
	private Handler pHandler = null;

	/**
	 * After this, any further call that touches the activity or handler, including a dialog button
	 * still on screen, hits a null field, so call it only once the flow is finished.
	 */
	public  void dispose(){
		pHandler = null;
		mActivity = null;		
	}
	
	/**
	 * Both are sent with a zero delay, so they are queued on the handler's looper rather than
	 * handled inside the calling method.
	 */
	public final int HAN_MSG_PERMISSION_OK = 1001;
	public final int HAN_MSG_PERMISSION_CANCEL = 1002;

	/**
	 * One code serves both the system permission request and the settings screens started for
	 * result, so both callbacks below test for it.
	 */
	private final int REQUEST_PERMISSION = 103;
	
	public CPermissionCheck(Activity activity, Handler handler, String[] permission, String message) {
		mActivity = activity;
		this.message = message;
		mPermission = permission;
		pHandler = handler;
		// Starts empty and nothing here changes it, so the settings dialog shows the same text as
		// the explanation dialog.
		message_set = "";
	}

	@SuppressLint("NewApi")
	public void permissionCheck() {
		// Parallel arrays indexed like mPermission: grant state and whether the system suggests
		// showing an explanation.
		int[] permissionCheck = new int[mPermission.length];
		boolean[] showPageRationale = new boolean[mPermission.length];
		
		// 선언한 permission 허용 여부 체크
		for (int i = 0; i < permissionCheck.length; i++) {
			// android.support.v4의 메소드로, SDK 버전 23 이하 여부와 관계없이 체크가 가능함
			permissionCheck[i] = ActivityCompat.checkSelfPermission(mActivity, mPermission[i]);
			// 한번도 물어본적이 없으면 showRequestPermissionRationale false 리턴, 단 한번이라도 퍼미션 요청을 거부하면 리턴 true 리턴
			showPageRationale[i] = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermission[i]);
		}
		
		boolean allPass = true;
		
		for (int j = 0; j < permissionCheck.length; j++) {
			if (permissionCheck[j] != PackageManager.PERMISSION_GRANTED) {
				allPass = false;
				// 이전에 거부한적이 있으면 true, 한번도 거부하지 않았으면 false (허가를 묻지않음)
				boolean showRationale = false;
				
				// The flag is taken from every permission in the list, including already granted
				// ones, so one earlier refusal anywhere makes the explanation dialog appear.
				for (int k = 0; k < showPageRationale.length; k++) {
					if(showPageRationale[k]) {
						showRationale = true;
					}
				}
				
				if(showRationale) {
					showPermissionRationaleDialog(mPermission[j]);
				} else {
					requestForPermission();
				}
				// Acts on the first missing permission only, so at most one dialog or one system
				// request happens per call. For [CAMERA granted, STORAGE missing and refused
				// once], the dialog is shown for STORAGE.
				break;
			}
		}

		// An empty permission array leaves allPass true, so OK is sent without asking anything.
		if(allPass) {
			pHandler.sendEmptyMessageDelayed(HAN_MSG_PERMISSION_OK, 0);
		}
	}
	
	/**
	 * Reached when the user returns from a settings screen. From API 23 the grants are checked
	 * again; below that nothing is sent to the handler.
	 */
	public void onActivityResult(int requestCode) {
		switch (requestCode) {
			case REQUEST_PERMISSION :
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					permissionCheck();
					return;
				} else {
					return;
				}
		}
	}
	
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION : 
				// allPass becomes true only if every entry is granted; an empty grantResults
				// array, as when the request is interrupted, leaves it false.
				boolean allPass = false;
				int numOfRequest = grantResults.length;
				
				for (int i = 0; i < numOfRequest; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						allPass = false;
						break;
					} else {
						allPass = true;
					}
				}
			
				if (allPass) {
					pHandler.sendEmptyMessageDelayed(HAN_MSG_PERMISSION_OK, 0);
				} else { 
					for (int i = 0; i < permissions.length; i++) {
						if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
							// 퍼미션 거부상태 확인
							boolean showRational =  ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]);
							// For the overlay permission on API 23+, if drawing over other apps is
							// already allowed, the method returns without sending any message.
							if (permissions[i].equals("android.permission.SYSTEM_ALERT_WINDOW")) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (Settings.canDrawOverlays(mActivity)) {
										return; // Settings.canDrawOverlays == true (permission by user) 무시함
									}
								}
							}
							
							// A false rationale flag after a denial means the system will not show
							// its prompt again, so the user is offered the app's settings page
							// instead.
							if (!showRational) {   // 퍼미션 권한 팝업에서 항상 거부 선택
								showPermissionSettingDialog(permissions[i]);
							} else {
								showPermissionRationaleDialog(permissions[i]);
							}
							break;
						}
					}    
				}
				break;
		}
	}
	
	@SuppressLint("NewApi")
	private void requestForPermission() {
		ActivityCompat.requestPermissions(mActivity, mPermission, REQUEST_PERMISSION);
	}

	private void showPermissionRationaleDialog(final String permission) 	{
		String strCancel = mActivity.getString(R.string.str_com_cancel);
		String strSet = mActivity.getString(R.string.str_com_set);
		
		// The two-argument constructor with a theme is missing on old platforms; NoSuchMethodError
		// falls back to the default theme.
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mActivity);
		}
		
		// Not cancelable, so the user must pick a button: Set asks the system again, Cancel sends
		// CANCEL.
		ab.setCancelable(false)
		.setMessage(message) 
		.setPositiveButton(strSet, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestForPermission();
			}
		}).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pHandler.sendEmptyMessageDelayed(HAN_MSG_PERMISSION_CANCEL, 0);
			}
		});

		ab.create();
		ab.show();
	}

	private void showPermissionSettingDialog(final String permission) {
		String strCancel = mActivity.getString(R.string.str_com_cancel);
		String strSet = mActivity.getString(R.string.str_com_set);
		
		AlertDialog.Builder ab = null;
		try {
			ab = new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder(mActivity);
		}

		// The overlay permission has its own settings screen on API 23+; every other permission
		// opens the app details page. Both are started for result so onActivityResult rechecks on
		// return.
		ab.setCancelable(false).setMessage(message + message_set) 
		.setPositiveButton(strSet, new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (permission.equals("android.permission.SYSTEM_ALERT_WINDOW")) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (!Settings.canDrawOverlays(mActivity)) { 
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
								mActivity.startActivityForResult(intent, REQUEST_PERMISSION);
								dialog.dismiss();
							} else {
								dialog.dismiss();
							}
						} else {
							dialog.dismiss();
						}
					} else {
						Intent mIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
						mIntent.setData(uri);
						mActivity.startActivityForResult(mIntent, REQUEST_PERMISSION);
					}
					
				} catch (ActivityNotFoundException e) {
					// If the device has no such settings activity, the general application list is
					// opened instead, with the same request code.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					mActivity.startActivityForResult(intent, REQUEST_PERMISSION);
				}
			}
		}).setNegativeButton(strCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel here also ends the flow with CANCEL, even when an earlier permission in
				// the list was granted.
				pHandler.sendEmptyMessageDelayed(HAN_MSG_PERMISSION_CANCEL, 0);
			}
		});

		ab.create();
		ab.show();
	}
}
