/*
 * Covers the floating helper. SetPermissionActivity sends the user to accessibility settings.
 * WindowChangeDetectingService watches which app is in front and starts or stops FloatingService
 * for listed apps. FloatingService draws a draggable icon that opens this app, and broadcast
 * receivers start On_Service at boot and record screen state. The watcher is driven by passing it
 * window-state events directly, and the icon is found among the views held by the shadow
 * WindowManager.
 */
package com.cydetra.snsemo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.SplashActivity;
import com.cydetra.snsemo.activity.SetPermissionActivity;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.CPrefManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

public class FloatingHelperTest extends AppTestSupport {


	/**
	 * Registers pkg/cls with the package manager so it resolves as an activity, then hands the
	 * watcher a window-state event naming it, as if that app had come to the front.
	 */
	private void front(WindowChangeDetectingService s, String pkg, String cls) {
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, cls));
		AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
		e.setPackageName(pkg);
		e.setClassName(cls);
		s.onAccessibilityEvent(e);
	}

	/** Presses the icon, moves the finger down in 5 px steps and lets go. */
	private static void drag(View icon, int x, int fromY, int toY) {
		// Every event uses the same time t, so only the positions differ. With 5 px steps, the 15
		// px threshold is reached on the third move.
		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int y = fromY + 5; y <= toY; y += 5) {
			icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, toY, 0));
	}

	private static long shown() {
		// Counts TEST log lines ending in showMenuIcon(), so a test can compare counts from before
		// and after.
		return ShadowLog.getLogsForTag("TEST").stream().filter(l -> l.msg.endsWith("showMenuIcon()")).count();
	}

	private static int colour(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void setUpThenMessengerInFrontShowsIconThatOpensAppForIt() throws Exception {
		ActivityController<SetPermissionActivity> c = Robolectric.buildActivity(SetPermissionActivity.class).setup();
		SetPermissionActivity set = c.get();
		// Both setup buttons start with the ARGB colour 0xff00aa00.
		assertEquals(0xff00aa00, colour(set.findViewById(R.id.lay_btn_1)));
		assertEquals(0xff00aa00, colour(set.findViewById(R.id.lay_btn_2)));
		set.findViewById(R.id.lay_btn_1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(set.getString(R.string.str_permission_access), shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Answering yes opens the system accessibility settings.
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(set).getNextStartedActivity().getAction());

		// the user turns the service on and allows drawing over apps, then comes back
		WindowChangeDetectingService watcher = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
		watcher.onServiceConnected();
		ShadowSettings.setCanDrawOverlays(true);
		// With the service connected and drawing over apps allowed, resuming closes the setup
		// screen.
		c.pause().resume();
		assertTrue(set.isFinishing());

		front(watcher, "com.kakao.talk", "com.kakao.talk.activity.MainActivity");
		// A listed app in front makes the watcher start FloatingService, with the app's package in
		// pkg_name.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(FloatingService.class.getName(), start.getComponent().getClassName());
		assertEquals("com.kakao.talk", start.getStringExtra("pkg_name"));

		// Flags 0 and start id 1; the start intent is the one the watcher sent.
		ServiceController<FloatingService> fc = Robolectric.buildService(FloatingService.class, start).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The icon lives in the window added most recently.
		View icon = windows.get(windows.size() - 1).findViewById(R.id.rl_menu);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) ((View) icon.getParent()).getLayoutParams();
		// The icon comes to rest at a quarter of the screen width, and the wait allows 2 px for
		// the slide-in animation.
		int target = app.getResources().getDisplayMetrics().widthPixels / 4;
		// the icon slides in from the right edge
		waitUntil(() -> Math.abs(at.x - target) < 2);

		// it follows a drag once the finger is 15 px away, a second drag from where the first ended too
		drag(icon, 300, 300, 360);
		// A 60 px drag moves the window's y by the full 60, and the second drag adds another 60
		// from there, giving 120.
		assertEquals(60, at.y);
		drag(icon, 300, 360, 420);
		assertEquals(120, at.y);
		// Dragging does not count as a tap, so no activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		long t = SystemClock.uptimeMillis();
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		// A touch lifted in place 50 ms later counts as a tap: the icon hides, SplashActivity
		// opens, and Const.fromApp records the app in front.
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, 300, 0));
		assertEquals(View.GONE, icon.getVisibility());
		assertEquals(SplashActivity.class, openStarted().getClass());
		assertEquals("com.kakao.talk", Const.fromApp);
		fc.destroy();

		// a service stopped within its first second never shows the icon
		long before = shown();
		// The service is destroyed before the looper runs; two idle seconds would reach any
		// delayed show, yet the count does not change.
		Robolectric.buildService(FloatingService.class, start).create().startCommand(0, 2).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(before, shown());
	}

	/**
	 * Drains the stopped-service queue and counts the entries for the given class; calling it and
	 * ignoring the result clears out earlier stops.
	 */
	private int stops(Class<?> service) {
		int n = 0;
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			n += i.getComponent().getClassName().equals(service.getName()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void watcherStartsFloatingOnceAndOnlyForListedApps() {
		ShadowSettings.setCanDrawOverlays(true);
		WindowChangeDetectingService s = Robolectric.buildService(WindowChangeDetectingService.class).create().get();
		front(s, "com.example.notes", "com.example.notes.MainActivity");
		// An app that is not listed starts nothing.
		assertNull(shadowOf(app).getNextStartedService());
		front(s, "com.facebook.katana", "com.facebook.katana.LoginActivity");
		front(s, "com.facebook.katana", "com.facebook.katana.FeedActivity");
		// Two screens of the same listed app start the service only once.
		assertEquals("com.facebook.katana", shadowOf(app).getNextStartedService().getStringExtra("pkg_name"));
		assertNull(shadowOf(app).getNextStartedService());
		stops(FloatingService.class);
		front(s, "com.example.notes", "com.example.notes.MainActivity");
		// Moving to an unlisted app stops the service once.
		assertEquals(1, stops(FloatingService.class));
		front(s, "com.whatsapp", "com.whatsapp.HomeActivity");
		// Another listed app starts the service again, with its own package name.
		assertEquals("com.whatsapp", shadowOf(app).getNextStartedService().getStringExtra("pkg_name"));
	}

	private void broadcast(String action) {
		// Idling lets the receivers run before the test checks their effects.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootAndScreenBroadcastsStartOrStopOnService() {
		broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(On_Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// On_Service listens for the screen while it runs
		ServiceController<On_Service> on = Robolectric.buildService(On_Service.class).create();
		broadcast(Intent.ACTION_SCREEN_OFF);
		// Screen off is recorded in the screenon preference and starts no service.
		assertEquals("off", CPrefManager.getPrefString(app, "screenon"));
		assertNull(shadowOf(app).getNextStartedService());

		// the accessibility watcher has connected: a running On_Service is stopped
		stops(On_Service.class);
		CPrefManager.setPrefStringAndCommit(app, "accessibility", "on");
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, On_Service.class);
		running.started = true;
		// With the accessibility preference on and On_Service listed as running, turning the
		// screen on stops it and starts nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		broadcast(Intent.ACTION_SCREEN_ON);
		assertEquals("on", CPrefManager.getPrefString(app, "screenon"));
		assertEquals(1, stops(On_Service.class));
		assertNull(shadowOf(app).getNextStartedService());

		// the app's accessibility service is enabled: a running On_Service is stopped, nothing is started
		AccessibilityServiceInfo a11y = new AccessibilityServiceInfo();
		ResolveInfo ri = new ResolveInfo();
		ri.serviceInfo = new ServiceInfo();
		ri.serviceInfo.packageName = app.getPackageName();
		// AccessibilityServiceInfo keeps its package in a private ResolveInfo, set by reflection
		// so that the enabled list names this app.
		ReflectionHelpers.setField(a11y, "mResolveInfo", ri);
		shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabledAccessibilityServiceList(Collections.singletonList(a11y));
		// With the preference now off, the enabled-service list is the only reason left for
		// stopping On_Service.
		CPrefManager.setPrefStringAndCommit(app, "accessibility", "off");
		broadcast(Intent.ACTION_SCREEN_ON);
		assertEquals(1, stops(On_Service.class));
		assertNull(shadowOf(app).getNextStartedService());
		on.destroy();
	}
}
