/*
 * Drives SplashActivity through its launch paths against the stub server set up by AppTestSupport:
 * re-login with a stored key, an expired key, the three version-check outcomes and storage
 * permission denial or rationale. The helpers build the activity, answer permission requests by
 * calling onRequestPermissionsResult directly, press dialog buttons and then run the main looper,
 * wait for a showing dialog with a given message, and pop the next started intent.
 * versionCheckUpToDateAdvisedRequired swaps UrlDefine.SERVER_URL and the isKakaoLink flag and
 * restores both in its finally block, together with stopping the extra servers.
 */
package com.cydetra.snsemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;

import com.cydetra.snsemo.activity.MainActivity;
import com.cydetra.snsemo.activity.SetPermissionActivity;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.UrlDefine;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class SplashActivityTest extends AppTestSupport {
	private static final String[] STORAGE = { permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Extra servers started by launchAgainst; versionCheckUpToDateAdvisedRequired's finally block
	 * stops them.
	 */
	private final List<StubServer> ownServers = new ArrayList<StubServer>();

	@Test
	public void launchLogsInAgainWithStoredKey() throws Exception {
		// nanoTime keeps the id unique across tests that share one server.
		String id = "u" + System.nanoTime();
		JSONObject user = signUp(id, "pw1");
		logIn(user.getString("authkey"), user.getString("duserseq"));
		grantStorage();
		// The from extra is expected to end up in Const.fromApp.
		SplashActivity splash = launch(new Intent(app, SplashActivity.class).putExtra("from", "com.kakao.talk"));
		// The splash finishes after it starts the next screen.
		waitUntil(splash::isFinishing);

		assertStarted(MainActivity.class);
		assertEquals(id, Const.userID);
		// "I" is the type sent by signUp, returned by the re-login.
		assertEquals("I", Const.userType);
		assertEquals("com.kakao.talk", Const.fromApp);
		// Categories arrive asynchronously; 3 is the count in the default data file.
		waitUntil(() -> Const.arrCategori.size() == 3);
		// Feeds a late EMO_0080 reply, with the protocolType key that onTaskComplete dispatches
		// on, into the already finished splash. The category count must stay at 3.
		splash.onTaskComplete(post("EMO_0080", "{}", null).put("protocolType", Const.PROTOCOL_EMO_0080)); // the share channels' reply, late
		assertEquals(3, Const.arrCategori.size());
		assertEquals("1.0", Const.serverVersion);

		// the floating helper's "type" extra opens its permission steps instead
		splash = launch(new Intent(app, SplashActivity.class).putExtra("type", "setpermission"));
		// Finishes during setup, so no waiting is needed.
		assertTrue(splash.isFinishing());
		assertStarted(SetPermissionActivity.class);
	}

	@Test
	public void unknownStoredKeyShowsMessageThenMain() throws Exception {
		// An authkey the server has never issued.
		logIn("gone" + System.nanoTime(), "1");
		grantStorage();
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		waitUntil(splash::isFinishing);
		// Exact message match, so changing the text breaks this assertion.
		assertEquals("로그인 정보가 만료되었습니다. 다시 로그인해 주세요.", ShadowToast.getTextOfLatestToast());
		assertStarted(MainActivity.class);
	}

	@Test
	public void versionCheckUpToDateAdvisedRequired() throws Exception {
		grantStorage();
		// SERVER_URL is a static that launchAgainst redirects; restoring it keeps later tests on
		// the shared server.
		String saved = UrlDefine.SERVER_URL;
		try {
			// With latest and minimum both 1.0, the splash goes straight to the main screen.
			SplashActivity splash = launchAgainst("1.0", "1.0", true);
			waitUntil(splash::isFinishing);
			assertStarted(MainActivity.class);
			// The channel list marks the limited flag Y, which turns isKakaoLink off; the finally
			// block turns it back on.
			assertFalse(Const.isKakaoLink); // the data file limits KakaoLink

			// advised: cancelling goes on to the main screen
			splash = launchAgainst("1.1", "1.0", true);
			// Latest 1.1 above minimum 1.0 gives the advised-update dialog.
			AlertDialog advised = waitForDialog(splash.getString(R.string.str_setting_5));
			click(advised, AlertDialog.BUTTON_NEGATIVE);
			waitUntil(splash::isFinishing);
			assertStarted(MainActivity.class);

			// advised: one back press goes on once
			splash = launchAgainst("1.1", "1.0", true);
			advised = waitForDialog(splash.getString(R.string.str_setting_5));
			// A full press needs both the down and the up event.
			advised.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			advised.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			waitUntil(splash::isFinishing);
			assertStarted(MainActivity.class);
			// After 2 s more of looper time no second screen has started, so the back press went
			// on exactly once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertNull(shadowOf(app).getNextStartedActivity());

			// required: no way round it, not even when the category request fails beside it;
			// updating opens the store address and closes the app
			splash = launchAgainst("2.0", "1.5", false);
			AlertDialog required = waitForDialog(splash.getString(R.string.str_setting_6));
			// Not cancelable, so back cannot dismiss it.
			assertFalse(shadowOf(required).isCancelable());
			// Waits for the error-level receive log of EMO_0060, which shows the failing reply has
			// been handled.
			waitUntil(() -> ShadowLog.getLogsForTag("TEST").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("[RECEIVE : EMO_0060] ==============")));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Even after that failure and 2 s more, nothing has started behind the dialog.
			assertNull(shadowOf(app).getNextStartedActivity());
			click(required, AlertDialog.BUTTON_POSITIVE);
			// The update button opens ACTION_VIEW on the data file's updateurl and finishes the
			// splash.
			Intent store = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://details?id=test", store.getDataString());
			assertTrue(splash.isFinishing());
		} finally {
			UrlDefine.SERVER_URL = saved;
			Const.isKakaoLink = true;
			for (StubServer own : ownServers) {
				own.stop();
			}
		}
	}

	@Test
	public void permissionDeniedForGood() throws Exception {
		// cancelling the settings dialog closes the app
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		// Storage was not granted, so the splash has asked for it; both permissions are answered
		// as denied.
		deny(splash);
		AlertDialog dialog = waitForDialog(splash.getString(R.string.str_permission_save));
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		waitUntil(splash::isFinishing);

		// "set" opens the app's settings; granted there, the launch goes on
		SplashActivity again = launch(new Intent(app, SplashActivity.class));
		deny(again);
		// The positive button opens this package's application details settings.
		click(waitForDialog(again.getString(R.string.str_permission_save)), AlertDialog.BUTTON_POSITIVE);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.cydetra.snsemo", settings.getDataString());
		grantStorage();
		// Returns from settings with result code 0 and no data; the launch continues because
		// storage is now granted.
		shadowOf(again).receiveResult(settings, 0, null);
		waitUntil(again::isFinishing);
		assertStarted(MainActivity.class);
	}

	@Test
	public void permissionRationaleThenGranted() throws Exception {
		// Only the READ permission is flagged for rationale, which is enough for the dialog to
		// appear.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission.READ_EXTERNAL_STORAGE, true);
		SplashActivity splash = launch(new Intent(app, SplashActivity.class));
		AlertDialog rationale = waitForDialog(splash.getString(R.string.str_permission_save));
		// The rationale dialog must be answered, because it cannot be cancelled.
		assertFalse(shadowOf(rationale).isCancelable());
		click(rationale, AlertDialog.BUTTON_POSITIVE);
		// The positive button issued requestPermissions, which the shadow records.
		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		assertArrayEquals(STORAGE, asked.requestedPermissions);
		grantStorage();
		// Simulates the system's reply to that exact request code.
		splash.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
		waitUntil(splash::isFinishing);
		assertStarted(MainActivity.class);
	}

	/** The system's permission dialog, answered "deny, don't ask again". */
	private static void deny(SplashActivity splash) {
		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		// The last request must contain exactly both storage permissions, in this order.
		assertArrayEquals(STORAGE, asked.requestedPermissions);
		splash.onRequestPermissionsResult(asked.requestCode, STORAGE, new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
	}

	/** A dialog button's listener runs from the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Listeners posted by performClick run only once the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SplashActivity launch(Intent intent) {
		// setup runs the lifecycle through resume, so the splash starts its work at once.
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/**
	 * Starts the splash against a second stand-in server whose data file sets the latest and minimum
	 * versions; without the default category in it, the category request fails.
	 */
	private SplashActivity launchAgainst(String latest, String minimum, boolean categories) throws Exception {
		// Example: "1.1" and "1.0" produce an advised update. The emocd key is added only when
		// categories is true.
		StubServer own = serverWith("{\"latest\":\"" + latest + "\",\"minimum\":\"" + minimum + "\",\"updateurl\":\"market://details?id=test\","
				+ (categories ? "\"emocd\":\"505\"," : "") + "\"categories\":[],\"channels\":[{\"snsnm\":\"KAKAOLINK\",\"limityn\":\"Y\"}],\"notices\":[]}");
		ownServers.add(own);
		// This static changes the address for every later request until the test restores it.
		UrlDefine.SERVER_URL = own.url();
		return launch(new Intent(app, SplashActivity.class));
	}

	private static AlertDialog waitForDialog(String message) throws Exception {
		// Polls up to waitUntil's limit for the latest dialog to be showing with exactly this
		// message.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertStarted(Class<?> screen) {
		// Each call pops one started intent, so assertion order matters; a missing intent fails
		// the test with NullPointerException.
		assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
