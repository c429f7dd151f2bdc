/*
 * onCreate registers a receiver for screen on and off events and posts a Runnable on the main
 * Handler. The Runnable reposts itself every second and runs checkForeground only while the
 * PREFS_SCREEN_ONOFF preference is not "off". isStartFloting records whether FloatingService was
 * started, so the service is started once per matching foreground stay and stopped once when it
 * ends. onDestroy cancels the polling and unregisters the receiver.
 */
package com.cydetra.snsemo.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.CPrefManager;

import java.util.Arrays;

/**
 * 접근성 서비스가 꺼져 있을 때, 화면이 켜져 있는 동안 1초마다 앞에 있는 앱을 보고
 * Const.packageName 의 앱이면 FloatingService 를 띄우고 아니면 내린다.
 */
public class On_Service extends Service {

	private On_BroadcastReceiver mReceiver;
	private Handler mHandler = new Handler();
	/**
	 * True from starting FloatingService until this service stops it.
	 */
	private boolean isStartFloting = false;

	private Runnable mCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (!CPrefManager.getPrefString(On_Service.this, CPrefManager.PREFS_SCREEN_ONOFF).equals("off")) {
				checkForeground();
			}
			// Reposted even when the check is skipped, so polling resumes by itself once the
			// preference changes.
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// SCREEN_ON/OFF 는 실행 중에 등록한 리시버만 받는다.
		mReceiver = new On_BroadcastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mReceiver, filter);
		mHandler.post(mCheckRunnable);
	}

	private void checkForeground() {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String foregroundProcess = "";
		// Takes the first process with IMPORTANCE_FOREGROUND; foregroundProcess stays empty when
		// none is found.
		for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				foregroundProcess = info.processName;
				break;
			}
		}

		// Matches the process name exactly against the entries of the Const.packageName array.
		if (Arrays.asList(Const.packageName).contains(foregroundProcess)) {
			// Before API 23 no overlay permission check is needed. From M on,
			// Settings.canDrawOverlays must be true, otherwise the check simply repeats a second
			// later.
			if (!isStartFloting && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
				Log.d("TEST", "On_Service_foregroundProcess start Floating : " + foregroundProcess);
				isStartFloting = true;
				Intent serviceIntent = new Intent(this, FloatingService.class);
				// Stopping before starting replaces any running instance, so the new one starts
				// with this package's pkg_name extra.
				stopService(serviceIntent);
				serviceIntent.putExtra("pkg_name", foregroundProcess);
				startService(serviceIntent);
			}
		} else if (isStartFloting) {
			Log.d("TEST", "On_Service_foregroundProcess stop Floating");
			isStartFloting = false;
			stopService(new Intent(this, FloatingService.class));
		}
	}

	@Override
	public void onDestroy() {
		// Callbacks are removed first, so no check runs after the receiver is gone.
		mHandler.removeCallbacks(mCheckRunnable);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
