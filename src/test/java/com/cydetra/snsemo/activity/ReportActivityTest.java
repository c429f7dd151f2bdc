/*
 * Drives the report screen through Robolectric against the inherited test server. One test fills
 * every field, taking the email from an account picker, fails once while offline, succeeds once
 * online, and reads the stored report back out of the server. The other test walks the
 * required-field checks in the order the screen makes them. Both tests observe the screen only
 * through its views, dialogs, toasts and the TEST log tag.
 */
package com.cydetra.snsemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ReportActivityTest extends AppTestSupport {

	/**
	 * Returns the message text of the most recent alert dialog, which is how the tests wait on or
	 * compare dialogs.
	 */
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void aReportWithAPickedAccountEmailReachesTheServer() throws Exception {
		// Granting GET_ACCOUNTS and adding a single account makes a click on the email field open
		// a chooser whose only item is that account.
		shadowOf(app).grantPermissions(permission.GET_ACCOUNTS);
		shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
		EditText email = activity.findViewById(R.id.edit_email);
		email.performClick();
		// Item 0 is the one account added above, so picking it fills the email field.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("me@example.com", email.getText().toString());

		// The nanoTime suffix makes the name unique to this run, so the newest stored report can
		// be matched even if earlier tests left reports on the server.
		String name = "n" + System.nanoTime();
		((EditText) activity.findViewById(R.id.edit_name)).setText(name);
		((EditText) activity.findViewById(R.id.edit_phone)).setText("01012345678");
		((EditText) activity.findViewById(R.id.edit_url)).setText("http://bad.example/page");
		((EditText) activity.findViewById(R.id.edit_desc)).setText("spam");
		// offline, the report fails: no completion is claimed and the screen stays
		online(false);
		activity.findViewById(R.id.lay_btn_ok).performClick();
		// The failed send shows a toast reading NETWORK ERROR.
		waitUntil(() -> "NETWORK ERROR".equals(ShadowToast.getTextOfLatestToast()));
		// No alert dialog carrying the completion message str_report_7 may have come from the
		// failed attempt.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog
				&& activity.getString(R.string.str_report_7).contentEquals(shadowOf((AlertDialog) d).getMessage())));
		assertFalse(activity.isFinishing());

		online(true);
		activity.findViewById(R.id.lay_btn_ok).performClick();
		// Once online, the same button sends the report, and the completion dialog appears when
		// the server has answered.
		waitUntil(() -> activity.getString(R.string.str_report_7).equals(dialogMessage()));

		// The server keeps the reports in a private list, read here by reflection; the newest
		// report is the last entry.
		Field field = StubServer.class.getDeclaredField("reports");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		List<JSONObject> reports = (List<JSONObject>) field.get(server);
		JSONObject held = reports.get(reports.size() - 1);
		assertEquals(name, held.getString("name"));
		assertEquals("me@example.com", held.getString("email"));
		assertEquals("01012345678", held.getString("phoneno"));
		assertEquals("http://bad.example/page", held.getString("url"));
		assertEquals("spam", held.getString("contents"));

		// Confirming the completion dialog and draining the main looper is what lets the activity
		// finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachEmptyRequiredFieldGetsItsDialogInTurn() {
		ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
		// The two arrays pair by index: leaving field i empty triggers message i, so their order
		// is the order the screen checks them; the phone field is not among them.
		int[] fields = { R.id.edit_name, R.id.edit_email, R.id.edit_url, R.id.edit_desc };
		int[] messages = { R.string.str_report_3, R.string.str_join_email_1, R.string.str_report_5, R.string.str_report_6 };
		for (int i = 0; i < fields.length; i++) {
			activity.findViewById(R.id.lay_btn_ok).performClick();
			// The dialog text is the message followed by a newline.
			assertEquals(activity.getString(messages[i]) + "\n", dialogMessage());
			// The field that failed the check takes focus; filling it with x lets the next click
			// reach the next check.
			assertTrue(activity.findViewById(fields[i]).hasFocus());
			((EditText) activity.findViewById(fields[i])).setText("x");
		}
		// No send log line for RPT_0010 appears, so no request left while any required field was
		// empty.
		assertTrue(ShadowLog.getLogsForTag("TEST").stream().noneMatch(l -> l.msg.equals("[SEND : RPT_0010] ==============")));
	}
}
