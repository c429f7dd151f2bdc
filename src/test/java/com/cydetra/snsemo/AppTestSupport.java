package com.cydetra.snsemo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.cydetra.snsemo.lib.Const;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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
		String[][] statics = { { "util.Utill", "instance" }, { "network.Protocol", "instance" }, { "util.KeyboardController", "instance" },
				{ "util.ImageLoader_new", "instance" }, { "gallery_new.GalleryActivity", "instance" }, { "util.CPrefManager", "mMyPreferences" },
				{ "util.CDialog", "m_loadingDialog" } };
		for (String[] field : statics) {
			ReflectionHelpers.setStaticField(Class.forName("com.cydetra.snsemo." + field[0]), field[1], null);
		}
		Const.arrCategori.clear();
		Const.categoriEmoCD = "505";
		Const.fromApp = "";
		Const.arrSelectPath.clear();
		Const.isKakaoLink = true;
		Session.getCurrentSession().close();
		KakaoSDK.init(null); // the Kakao stand-in keeps its adapter in a static: let the app register it for this test's application
	}

	protected void grantStorage() {
		shadowOf(app).grantPermissions(permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Starts a second stand-in server on a free port with the given data file's content. */
	protected static StubServer serverWith(String data) throws Exception {
		Path file = Files.createTempFile("snsemo", ".json");
		Files.write(file, data.getBytes("UTF-8"));
		StubServer own = StubServer.start(0, file.toString());
		Files.delete(file);
		return own;
	}

	/** Turns the phone's mobile data, its only network here, on or off. */
	protected void online(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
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

	/**
	 * Calls the stand-in server directly, as another device would (the server reads only the code of
	 * the path); a file goes as a multipart upload. Returns the reply's body.
	 */
	protected static JSONObject post(String code, String data, byte[] file) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + Const.PATH + code).openConnection();
		c.setDoOutput(true);
		String json = "{\"header\":{},\"body\":{\"data\":" + data + "}}";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (file == null) {
			out.write(("jsonparams=" + json).getBytes("UTF-8"));
		} else {
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"jsonparams\"\r\n\r\n" + json
					+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"uploadfile\"; filename=\"a.png\"\r\n\r\n").getBytes("UTF-8"));
			out.write(file);
			out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		}
		c.getOutputStream().write(out.toByteArray());
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("body");
		}
	}

	/** Signs a user up at the server by id; returns the reply's data (authkey, duserseq). */
	protected static JSONObject signUp(String id, String pw) throws Exception {
		return post("MEM_0010", "{\"userid\":\"" + id + "\",\"userpw\":\"" + pw + "\",\"email\":\"" + id + "@mail.com\",\"type\":\"I\"}", null).getJSONObject("data");
	}

	protected static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Stores a logged-in user as the app does after MEM_0020. */
	protected void logIn(String authkey, String duserseq) {
		com.cydetra.snsemo.util.Utill.getInstance(app).setUserInfo(app, authkey, duserseq);
	}
}
