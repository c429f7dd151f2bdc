/*
 * Watches window state changes and keeps FloatingService running only while an activity from one
 * of the packages in Const.packageName is in front. Each event is resolved to an activity through
 * the package manager, and events whose class is not a known activity are ignored. A match starts
 * the overlay, after an overlay permission check on API 23 and later, and any other activity stops
 * it. isStartFloting and floatingPkgName keep repeated events for the same app from restarting the
 * overlay, and PREFS_ACCESS is set on connect and off on destroy for On_BroadcastReceiver.
 */
package com.cydetra.snsemo.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.CPrefManager;

public class WindowChangeDetectingService extends AccessibilityService {
	/**
	 * Last matched package; with preTime it drops a second event for the same target package that
	 * arrives within 500 ms of the previous handled event.
	 */
	private String beforePkgName = "";
	public long preTime = System.currentTimeMillis();
	private Context mContext;
	/**
	 * Whether the overlay was started for floatingPkgName and not stopped since.
	 */
	private boolean isStartFloting = false;
	private String floatingPkgName = "";

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			if(event.getPackageName() != null && event.getClassName() != null) {
				ComponentName componentName = new ComponentName(
						event.getPackageName().toString(),
						event.getClassName().toString()
				);

				// Null when the package manager does not know the class as an activity of that
				// package.
				ActivityInfo activityInfo = tryGetActivity(componentName);
				boolean isActivity = activityInfo != null;
				if(isActivity) {
					Log.d("TEST", "onServiceConnected : " + componentName.flattenToShortString());
					String foregroundProcess = componentName.flattenToShortString();

					boolean isTopActivity = false;
					String sTopPkgName = "";

					for (int i = 0; i < Const.packageName.length; i++) {
						try {
							// The front activity's whole package is compared with each listed
							// package, so a longer name that only starts with one does not match.
							String fName = componentName.getPackageName();
							// Ignore a repeated event for the same package within 500 ms
							if (beforePkgName.equals(fName) && fName.equals(Const.packageName[i])) {
								// After a check the name is cleared, so the next event for that
								// package is always handled, however soon it comes.
								beforePkgName = "";
								if (System.currentTimeMillis() - preTime < 500) {
									return;
								}
							}

							if (fName.equals(Const.packageName[i])) {
								Log.d("TEST", "WinChangeDe_foregroundProcess : " + fName);
								isTopActivity = true;
								sTopPkgName = fName;
								beforePkgName = fName;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}


					// Set on every handled activity event, matched or not; a dropped repeat
					// returns before this and leaves it unchanged.
					preTime = System.currentTimeMillis();

					if (isTopActivity) {
						Log.d("TEST", "WinChangeDe_foregroundProcess start Floating ###");
						startFloating(sTopPkgName);
					} else {
						Log.d("TEST", "WinChangeDe_foregroundProcess stop Floating !!!");
						hideFloating();
					}
				}
			}

		}
	}

	/**
	 * On API 23 and later nothing happens without overlay permission, and isStartFloting keeps its
	 * old value.
	 */
	private void startFloating(String pkgName){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(mContext)) {
				startFloatingService(pkgName);
			}
		} else {
			startFloatingService(pkgName);
		}
	}

	private void startFloatingService(String pkgName){
		// Stays true until a non-target activity comes up, so moving between screens of a target
		// app does not restart the overlay; another target app restarts it with its package.
		if(!isStartFloting || !pkgName.equals(floatingPkgName)) {
			isStartFloting = true;
			floatingPkgName = pkgName;
			Intent serviceIntent = new Intent(mContext, FloatingService.class);
			Log.d("TEST", "################ hideFloating() 22");
			// Stopping first ends any overlay shown for another package before the new start
			// delivers pkg_name.
			mContext.stopService(serviceIntent);
			serviceIntent.putExtra("pkg_name", pkgName);
			mContext.startService(serviceIntent);
		}
	}
	/**
	 * Runs for every non-target activity event, even when no overlay is running; clearing the flag
	 * lets the next target app start the overlay again.
	 */
	private void hideFloating(){
		Log.d("TEST", "################ hideFloating() 11");
		isStartFloting = false;
		Intent serviceIntent = new Intent(mContext, FloatingService.class);
		this.stopService(serviceIntent);
	}

	private ActivityInfo tryGetActivity(ComponentName componentName) {
		try {
			return getPackageManager().getActivityInfo(componentName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
	@Override
	public void onInterrupt() {
	}
	@Override
	public void onCreate() {
		// startFloating and hideFloating use mContext, so it must be set before any event arrives.
		mContext = this;
		super.onCreate();
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		mContext = this;
		CPrefManager.setPrefStringAndCommit(this, CPrefManager.PREFS_ACCESS, "on");
		Log.d("TEST", "##############################");
		Log.d("TEST", "##############################");
		Log.d("TEST", "onServiceConnected");
		Log.d("TEST", "##############################");
		Log.d("TEST", "##############################");
		// Replaces the event setup at runtime so only window state changes are delivered, the one
		// type onAccessibilityEvent handles.
		AccessibilityServiceInfo config = new AccessibilityServiceInfo();
		config.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
		config.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			config.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		}

		setServiceInfo(config);
	}

	@Override
	public void onDestroy() {
		Log.d("TEST", "==######################");
		Log.d("TEST", "==#destroy");
		Log.d("TEST", "==######################");
		// Lets On_BroadcastReceiver run On_Service again once this service is gone.
		CPrefManager.setPrefStringAndCommit(this, CPrefManager.PREFS_ACCESS, "off");
		super.onDestroy();
	}
}
