package com.cydetra.snsemo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydetra.snsemo.lib.Const;
import com.kakao.auth.Session;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Shared by the tests: one stand-in server per sandbox, the app pointed at it by its setting, the
 * app's own singletons reset before each test, and waiting for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	protected static StubServer server;
	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		if (server == null) {
			server = StubServer.start(0, "stubs/server/data.json");
			System.setProperty("snsemo.server_url", server.url());
		}
		app = RuntimeEnvironment.getApplication();
		for (String singleton : new String[] { "util.Utill", "network.Protocol", "util.KeyboardController", "util.ImageLoader_new", "gallery_new.GalleryActivity" }) {
			Field f = Class.forName("com.cydetra.snsemo." + singleton).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Const.arrCategori.clear();
		Const.categoriEmoCD = "505";
		Const.fromApp = "";
		Const.arrSelectPath.clear();
		Session.getCurrentSession().close();
	}

	protected void grantStorage() {
		shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Runs the main looper, its clock included, until the condition holds (10 s at most). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting");
	}

	/** Opens the activity that was last started, as the system would. */
	protected Activity openStarted() throws Exception {
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Stores a logged-in user as the app does after MEM_0020. */
	protected void logIn(String authkey, String duserseq) {
		com.cydetra.snsemo.util.Utill.getInstance(app).setUserInfo(app, authkey, duserseq);
	}
}
