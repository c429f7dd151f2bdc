/*
 * Robolectric tests for the main screen. One test follows the grid, the category menu, the write
 * and history buttons and the settings and notice buttons. The other checks the rule that two back
 * presses close the screen only if the second comes within two seconds of the first. Every button
 * click is followed by started, which takes the next started intent from the app's queue and
 * checks its target class. That is why each click must be checked in the order it was made.
 */
package com.cydetra.snsemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.adapter.MainAdapter;
import com.cydetra.snsemo.lib.Const;
import com.etsy.android.grid.StaggeredGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestSupport {

	@Test
	public void gridMenuAndButtons() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		StaggeredGridView grid = main.findViewById(R.id.grid_main);
		// The grid and the category list load from the server in the background; the test waits
		// for at least 10 images and 3 categories.
		waitUntil(() -> grid.getAdapter().getCount() >= 10 && Const.arrCategori.size() == 3);

		// the menu lists the categories; choosing one fills the grid with its images and closes the menu
		main.findViewById(R.id.lay_menu).performClick();
		assertEquals(View.VISIBLE, main.m_SlidingMenu.getVisibility());
		ListView menu = main.findViewById(R.id.listview);
		// Menu rows are created after the category list arrives, so the test waits until the row
		// exists.
		waitUntil(() -> row(menu, "일상") != null);
		row(menu, "일상").performClick();
		assertEquals(View.GONE, main.m_SlidingMenu.getVisibility());
		MainAdapter images = (MainAdapter) grid.getAdapter();
		// The "일상" category holds 3 images on the test server, and the first one's content is
		// "출근".
		waitUntil(() -> images.getCount() == 3 && "출근".equals(images.getData(0).getContent()));

		// Tapping grid item 0 opens the write screen on that image with type "img".
		grid.performItemClick(null, 0, 0);
		Intent write = started(WriteActivity.class);
		assertEquals("img", write.getStringExtra("type"));
		assertEquals(images.getData(0).getImgSeq(), write.getStringExtra("imgseq"));
		main.findViewById(R.id.btn_main_gif).performClick();
		assertEquals("mygif", started(WriteActivity.class).getStringExtra("type"));

		// logged out, history asks to log in first
		main.findViewById(R.id.btn_main_history).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.str_main_6), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted main-looper work so the dialog's OK reaches startActivity before the
		// queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		started(LoginMainActivity.class);
		// Stores a login with authkey "key" and duserseq "1001"; after that, history opens
		// directly.
		logIn("key", "1001");
		main.findViewById(R.id.btn_main_history).performClick();
		started(HistoryActivity.class);

		main.findViewById(R.id.lay_menu).performClick();
		// The settings and notice buttons are added to the menu only after it opens.
		waitUntil(() -> main.findViewById(R.id.id_bottom_btn) != null);
		main.findViewById(R.id.id_bottom_btn).performClick();
		started(SettingActivity.class);
		main.findViewById(R.id.id_bottom_btn_2).performClick();
		started(NoticeActivity.class);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onBackPressed();
		assertEquals(main.getString(R.string.str_com_back), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		Thread.sleep(2100); // the handler reads the wall clock
		ShadowToast.reset();
		main.onBackPressed(); // too late: counts as a first press again
		// Only one toast has been shown since the reset, so the late press was handled as a new
		// first press.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// This press comes right after the previous one, well within two seconds, so the screen
		// finishes.
		assertTrue(main.isFinishing());
	}

	private Intent started(Class<?> screen) {
		// Takes the next intent off the queue, so each call checks the next screen that was
		// started, in order.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View row(ListView menu, String name) {
		// Only the rows that are laid out are children, so a row outside the visible part is not
		// found and null is returned.
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = menu.getChildAt(i).findViewById(R.id.text_categori);
			if (title != null && name.contentEquals(title.getText())) {
				return menu.getChildAt(i);
			}
		}
		return null;
	}
}
