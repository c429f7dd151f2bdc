/*
 * Checks the settings screen. The version label and the update badge follow Const.serverVersion,
 * and the version row opens an update dialog only when that version counts as newer. Each other
 * row starts its own activity. The Const fields are static, so each test sets them before it
 * builds the activity.
 */
package com.cydetra.snsemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingActivityTest extends AppTestSupport {

	/**
	 * Clicks a row and returns the class name of the activity it started; getNextStartedActivity
	 * consumes the intent, so each call sees only its own click.
	 */
	private String opened(SettingActivity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsShowTheVersionAndOpenEachEntry() {
		// With serverVersion 1.0 the label reads v1.0, the badge stays hidden and clicking the
		// version row shows no dialog.
		Const.serverVersion = "1.0";
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("v1.0", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.text_version_img).getVisibility());
		activity.findViewById(R.id.lay_version).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		assertEquals(NoticeActivity.class.getName(), opened(activity, R.id.lay_notice));
		assertEquals(ReportActivity.class.getName(), opened(activity, R.id.lay_report));
		assertEquals(GuidePopupActivity.class.getName(), opened(activity, R.id.lay_howtouse));
		assertEquals(LoginAgreeDetailActivity.class.getName(), opened(activity, R.id.lay_assent));
		// With no user logged in, the login row shows its logged-out label and opens
		// LoginMainActivity.
		assertEquals("로그인", ((TextView) activity.findViewById(R.id.text_loginout)).getText().toString());
		assertEquals(LoginMainActivity.class.getName(), opened(activity, R.id.lay_loginout));
	}

	@Test
	public void aNewerServerVersionShowsTheBadgeAndTheUpdateDialog() {
		// Version 1.1 counts as newer and shows the badge; updateurl is the address the dialog's
		// positive button opens.
		Const.serverVersion = "1.1";
		Const.updateurl = "market://details?id=com.cydetra.snsemo";
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_version_img).getVisibility());

		activity.findViewById(R.id.lay_version).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.str_setting_2), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click handling the button posted, before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = shadowOf(app).getNextStartedActivity();
		// The update opens as an ACTION_VIEW intent on updateurl.
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals(Uri.parse(Const.updateurl), update.getData());
	}
}
