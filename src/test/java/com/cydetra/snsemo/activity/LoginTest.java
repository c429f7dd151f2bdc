/*
 * Robolectric tests for sign-up, login, the Kakao login path, form validation, the agreement
 * screen and logout. Each test builds the real activities, clicks their views, waits for the
 * network reply and then checks three things: the toast, the values stored in the app's
 * preferences, and the member data the server returns for the stored authkey. The private helpers
 * are called in a fixed order. agree follows a screen that opens the agreement page, kakaoAccount
 * must run before kakaoLogIn so the Kakao session reports the new id, and okMessage reads the
 * validation dialog a button raises.
 */
package com.cydetra.snsemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.adapter.KakaoSDKAdapter;
import com.cydetra.snsemo.util.Utill;
import com.kakao.auth.AuthType;
import com.kakao.auth.KakaoSDK;
import com.kakao.auth.Session;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTestSupport {

	@Test
	public void signUpByEmail() throws Exception {
		// A nanoTime-based id keeps every run's account new, so the server never answers "id
		// already in use".
		String id = "u" + System.nanoTime();
		Activity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		main.findViewById(R.id.btn_login_email).performClick();
		// Choosing email sign-up closes the main login screen and starts the agreement screen,
		// which agree then walks through.
		assertTrue(main.isFinishing());
		Activity join = agree(openStarted());
		type(join, R.id.edit_email, id + "@mail.com");
		type(join, R.id.edit_id, id);
		// The password holds a plus, a space and a percent sign, so the later login only succeeds
		// if these characters reach the server unchanged.
		type(join, R.id.edit_pw, "pw+ 1%");
		join.findViewById(R.id.lay_btn_ok).performClick();
		waitUntil(join::isFinishing);

		assertEquals(join.getString(R.string.str_join_email_3), ShadowToast.getTextOfLatestToast());
		// MEM_0030 returns the member for an authkey, so it shows which account the app actually
		// stored after sign-up.
		JSONObject me = post("MEM_0030", "{\"authkey\":\"" + pref("authkey") + "\"}", null).getJSONObject("data");
		assertEquals(id, me.getString("userid"));
		// Email sign-ups are stored with type "I"; the Kakao tests below expect "C".
		assertEquals("I", me.getString("type"));
		assertEquals(me.getString("duserseq"), pref("duserseq"));
		Activity login = Robolectric.buildActivity(LoginLoginActivity.class).setup().get(); // the same password logs in
		type(login, R.id.edit_id, id);
		type(login, R.id.edit_pw, "pw+ 1%");
		login.findViewById(R.id.btn_Login).performClick();
		waitUntil(login::isFinishing);
	}

	@Test
	public void logInById() throws Exception {
		String id = "u" + System.nanoTime();
		// The account is created directly on the server so that only the login screen is exercised
		// here.
		JSONObject user = signUp(id, "pw1");
		Activity login = Robolectric.buildActivity(LoginLoginActivity.class).setup().get();
		type(login, R.id.edit_id, id);
		type(login, R.id.edit_pw, "pw1");
		login.findViewById(R.id.btn_Login).performClick();
		waitUntil(login::isFinishing);

		assertEquals(login.getString(R.string.str_login_1), ShadowToast.getTextOfLatestToast());
		assertEquals(user.getString("duserseq"), pref("duserseq"));
		// The stored authkey must resolve on the server to the same id that was typed.
		assertEquals(id, post("MEM_0030", "{\"authkey\":\"" + pref("authkey") + "\"}", null).getJSONObject("data").getString("userid"));
	}

	@Test
	public void logInWithKakao() throws Exception {
		// backing out of the chooser ends the Kakao flow: the screen lets its helper go
		Activity first = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		first.findViewById(R.id.btn_login_kakao).performClick();
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The field is read by reflection because the screen does not expose it; null means the
		// screen has dropped its helper.
		assertNull(ReflectionHelpers.getField(first, "kakaoCheck"));

		// The Kakao id is first registered on the server as a type "C" member, so the Kakao login
		// below finds an existing account.
		long kakao = kakaoAccount();
		JSONObject user = post("MEM_0010", "{\"userid\":\"" + kakao + "\",\"userpw\":\"t\",\"email\":\"k@mail.com\",\"type\":\"C\"}", null).getJSONObject("data");
		Activity main = kakaoLogIn();
		waitUntil(main::isFinishing);

		assertEquals(user.getString("duserseq"), pref("duserseq"));
		assertEquals("C", post("MEM_0030", "{\"authkey\":\"" + pref("authkey") + "\"}", null).getJSONObject("data").getString("type"));
		// A known Kakao user gets no further screen, unlike the unknown user in the next test.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unknownKakaoUserAgreesAndSignsUpWithEmailOnly() throws Exception {
		long kakao = kakaoAccount();
		Activity main = kakaoLogIn();
		waitUntil(main::isFinishing); // result 315
		// An unknown Kakao user is sent to the agreement screen and then to sign-up.
		Activity join = agree(openStarted());
		// The id and password fields are hidden because the Kakao id takes their place; only the
		// email is asked for.
		assertEquals(View.GONE, join.findViewById(R.id.lay_idpw).getVisibility());
		assertEquals(join.getString(R.string.str_join_email_4_1), ((TextView) join.findViewById(R.id.text_sinup)).getText().toString());
		type(join, R.id.edit_email, "k@mail.com");
		join.findViewById(R.id.lay_btn_ok).performClick();
		waitUntil(join::isFinishing);

		JSONObject me = post("MEM_0030", "{\"authkey\":\"" + pref("authkey") + "\"}", null).getJSONObject("data");
		// The server stores the numeric Kakao id as the user id.
		assertEquals(String.valueOf(kakao), me.getString("userid"));
		assertEquals("C", me.getString("type"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		String id = "u" + System.nanoTime();
		// The id is taken before the join form is filled, so the last step must fail as a
		// duplicate.
		signUp(id, "pw1");
		Activity join = Robolectric.buildActivity(LoginEmailJoinActivity.class).setup().get();
		// Empty fields are checked in order: email first, then id, then password. Each message
		// ends with a newline.
		assertEquals(join.getString(R.string.str_join_email_1) + "\n", okMessage(join, R.id.lay_btn_ok));
		type(join, R.id.edit_email, "x@mail.com");
		assertEquals(join.getString(R.string.str_login_3) + "\n", okMessage(join, R.id.lay_btn_ok));
		type(join, R.id.edit_id, id);
		assertEquals(join.getString(R.string.str_login_4) + "\n", okMessage(join, R.id.lay_btn_ok));
		type(join, R.id.edit_pw, "other");
		join.findViewById(R.id.lay_btn_ok).performClick();
		waitUntil(() -> "이미 사용 중인 아이디입니다.".equals(ShadowToast.getTextOfLatestToast()));
		// After the server refuses the id, the join screen stays open.
		assertFalse(join.isFinishing());

		Activity login = Robolectric.buildActivity(LoginLoginActivity.class).setup().get();
		// The login form checks the id before the password, using the same messages as the join
		// form.
		assertEquals(login.getString(R.string.str_login_3) + "\n", okMessage(login, R.id.btn_Login));
		type(login, R.id.edit_id, id);
		assertEquals(login.getString(R.string.str_login_4) + "\n", okMessage(login, R.id.btn_Login));
		type(login, R.id.edit_pw, "pw2");
		login.findViewById(R.id.btn_Login).performClick();
		waitUntil(() -> "비밀번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login leaves no duserseq stored; the empty string is what pref returns when
		// nothing is stored.
		assertEquals("", pref("duserseq"));
	}

	@Test
	public void agreementNeedsBothChecks() throws Exception {
		Activity agree = Robolectric.buildActivity(LoginAgreeActivity.class).setup().get();
		String first = agree.getString(R.string.str_join_agr_1) + "\n", second = agree.getString(R.string.str_join_agr_2) + "\n";
		assertEquals(first, okMessage(agree, R.id.lay_btn_ok));
		agree.findViewById(R.id.lay_btn_2).performClick();
		// Ticking only the second agreement still reports the first as missing.
		assertEquals(first, okMessage(agree, R.id.lay_btn_ok));
		agree.findViewById(R.id.lay_btn_1).performClick();
		agree.findViewById(R.id.lay_btn_3).performClick(); // the alternative row clears check 2
		assertFalse(agree.findViewById(R.id.id_agreement_check_2).isSelected());
		assertEquals(second, okMessage(agree, R.id.lay_btn_ok));
		// While check 2 is cleared, OK only shows the message and starts no screen.
		assertNull(shadowOf(app).getNextStartedActivity());
		agree.findViewById(R.id.lay_btn_2).performClick();
		agree.findViewById(R.id.lay_btn_ok).performClick();
		// With both checks set, OK starts the email join screen.
		assertEquals(LoginEmailJoinActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logOutFromMenuAndSettings() throws Exception {
		JSONObject user = signUp("u" + System.nanoTime(), "pw1");
		logIn(user.getString("authkey"), user.getString("duserseq"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A Kakao session is opened first, so the test can check that logging out also closes it.
		KakaoSDK.init(new KakaoSDKAdapter(main));
		Session.getCurrentSession().open(AuthType.KAKAO_TALK, main);
		main.findViewById(R.id.lay_menu).performClick();
		// The logout button only exists once the menu has been opened, so the test waits for it.
		waitUntil(() -> main.findViewById(R.id.id_bottom_btn_logout) != null);
		main.findViewById(R.id.id_bottom_btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> main.getString(R.string.str_main_5).equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("", pref("duserseq"));
		assertEquals(main.getString(R.string.str_com_login), ((TextView) main.findViewById(R.id.id_logout)).getText().toString());
		assertNull(Session.getCurrentSession().getAccessToken());
		// After logout the old authkey no longer resolves on the server, so MEM_0030 does not
		// answer "200".
		assertNotEquals("200", post("MEM_0030", "{\"authkey\":\"" + user.getString("authkey") + "\"}", null).getString("result"));

		// A second fresh user is needed because the first one's authkey was just revoked.
		user = signUp("u" + System.nanoTime(), "pw1");
		logIn(user.getString("authkey"), user.getString("duserseq"));
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Session.getCurrentSession().open(AuthType.KAKAO_TALK, setting);
		setting.findViewById(R.id.lay_loginout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TextView label = setting.findViewById(R.id.text_loginout);
		// The settings row's label changes back to "log in" once logout has finished, so the test
		// waits for that.
		waitUntil(() -> setting.getString(R.string.str_com_login).contentEquals(label.getText()));
		assertEquals("", pref("duserseq"));
		assertNull(Session.getCurrentSession().getAccessToken());
		assertNotEquals("200", post("MEM_0030", "{\"authkey\":\"" + user.getString("authkey") + "\"}", null).getString("result"));
	}

	/** Ticks both agreements on the agreement screen and opens the sign-up screen it starts. */
	private Activity agree(Activity agree) throws Exception {
		// Fails at once if the previous step did not open the agreement screen.
		assertTrue(agree instanceof LoginAgreeActivity);
		agree.findViewById(R.id.lay_btn_1).performClick();
		agree.findViewById(R.id.lay_btn_2).performClick();
		agree.findViewById(R.id.lay_btn_ok).performClick();
		// The started screen is whatever OK opens next, the email join screen in these tests.
		return openStarted();
	}

	/** Picks "KakaoTalk" in the app's Kakao chooser; the stand-in session opens at once. */
	private Activity kakaoLogIn() {
		Activity main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		main.findViewById(R.id.btn_login_kakao).performClick();
		// Item 0 of the chooser dialog is the KakaoTalk option.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return main;
	}

	/** Gives the stand-in's Kakao account on this device a new id. */
	private long kakaoAccount() {
		// Adds the low nine digits of nanoTime to 2000000000, e.g. a nanoTime of 123456789012
		// gives 2456789012, so each run gets a new Kakao id.
		long id = 2000000000L + System.nanoTime() % 1000000000L;
		// The id is written to the "kakao_sdk" preferences under "userid", where the Kakao session
		// used in the tests reads it.
		app.getSharedPreferences("kakao_sdk", 0).edit().putLong("userid", id).commit();
		return id;
	}

	/** Clicks the button and returns the message of the dialog it shows. */
	private static String okMessage(Activity activity, int button) {
		activity.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Asserting that the dialog is showing proves the click raised a new dialog rather than
		// returning an older one.
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		// The message is still readable from the shadow after dismiss, and dismissing keeps old
		// dialogs from piling up between checks.
		return shadowOf(dialog).getMessage().toString();
	}

	private String pref(String key) {
		// Reads through the app's own preference helper, so the tests see exactly what the screens
		// stored.
		return Utill.getInstance(app).getSharedPreferences(key);
	}

}
