/*
 * Reacts to screen on, screen off and boot broadcasts: screen off only records "off" in
 * preferences, while screen on and boot also reconcile On_Service with the accessibility state.
 * reStartService keeps On_Service running only when no accessibility service of this package is
 * enabled and PREFS_ACCESS is not "on", and stops it otherwise. Whether it is running comes from
 * ActivityManager's list of started services, matched by class name.
 */
package com.cydetra.snsemo.service;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.cydetra.snsemo.util.CPrefManager;

import java.util.List;

public class On_BroadcastReceiver extends BroadcastReceiver {
	private BroadcastReceiver mReceiver = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				CPrefManager.setPrefStringAndCommit(context, CPrefManager.PREFS_SCREEN_ONOFF, "off");
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			CPrefManager.setPrefStringAndCommit(context, CPrefManager.PREFS_SCREEN_ONOFF, "on");
			reStartService(context);

		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			Log.d("TEST","=================BroadcastReceiver:OnReceive-boot completed");
			reStartService(context);
		}
	}

	private void reStartService(Context context){
		// On_Service runs only when this app's accessibility service is not enabled
		if(!checkAccessibilityPermissions(context)) {
			// WindowChangeDetectingService sets PREFS_ACCESS to on when it connects and off when
			// it is destroyed, so this is a second sign that accessibility is active.
			if (!CPrefManager.getPrefString(context, CPrefManager.PREFS_ACCESS).equals("on")) {
				// Only a stopped service is started again, so a running On_Service is left alone.
				if (!checkService(context, "com.cydetra.snsemo.service.On_Service")) {
					mStopService(context, On_Service.class);
					mStartService(context, On_Service.class);
				}
			} else {
				if (checkService(context, "com.cydetra.snsemo.service.On_Service")) {
					mStopService(context, On_Service.class);
				}
			}
		} else if (checkService(context, "com.cydetra.snsemo.service.On_Service")) {
			mStopService(context, On_Service.class);
		}
	}

	/**
	 * True if any enabled accessibility service belongs to this package, whichever of its services
	 * it is.
	 */
	public boolean checkAccessibilityPermissions(Context context) {
		AccessibilityManager manager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> list = manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.DEFAULT);

		// check is Accessibility Service enable
		for (int i = 0; i < list.size(); i++) {
			AccessibilityServiceInfo info = list.get(i);

			if(info.getResolveInfo().serviceInfo.packageName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	private boolean checkService(Context context, String strClassName){
		boolean isServiceRunning = false;

		//서비스 이름을 알아내기 위한 ActivityManager객체를 생성
		ActivityManager manager =(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		//해당 ActivityManager객체에서 실행중인 모든 서비스 정보를 가져온다.
		//최대 100개까지 가져오도록 제한하고 List<...>객체로 받는다.
		List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(100);

		// Only started services count, and at most 100 running services are examined, so a service
		// beyond that list reads as not running.
		for(int i = 0 ; i < procInfos.size() ; i++)
		{
			ActivityManager.RunningServiceInfo rsi = procInfos.get(i);
			//서비스가 시작된 상태인지 체크하고 서비스명이 일치한지 체크한다.
			if(rsi.started)
			{
				if(rsi.service.getClassName().equals(strClassName))
				{
					isServiceRunning = true;
					break;
				}
				else
				{
					isServiceRunning = false;
				}
			}
		}
		return isServiceRunning;
	}

	private void mStartService(Context context, Class mClass){
		Intent mIntent = new Intent(context, mClass);
		mIntent.setFlags(0
		| Intent.FLAG_ACTIVITY_SINGLE_TOP
		| Intent.FLAG_ACTIVITY_NEW_TASK
		| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
		| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startService(mIntent);
	}

	private void mStopService(Context context, Class mClass){
		Intent intent = new Intent(context,mClass);
		context.stopService(intent);
	}
}
