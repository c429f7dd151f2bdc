/*
 * Keeps one analytics Tracker per application: because the method is synchronized, concurrent
 * first callers still share a single instance.
 */
package com.cydetra.snsemo;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsApplication extends Application {

	private Tracker mTracker;

	/**
	 * 처음 부를 때 한 번 만든다 (res/xml/global_tracker.xml).
	 */
	synchronized public Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		return mTracker;
	}
}
