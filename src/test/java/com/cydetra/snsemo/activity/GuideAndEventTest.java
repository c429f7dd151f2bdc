/*
 * Robolectric tests for the tutorial popup and the event popup, each driving a screen through
 * clicks and then checking the screen it starts or closes. The guide test loops over four parallel
 * arrays, one entry per tutorial, and checks the pager's first and last pages. The event test
 * loads its image from the shared test server. It then checks that the "not again today" choice is
 * stored as today's date in a preference file named after the popup sequence, and that this date
 * decides whether a rebuilt popup closes at once.
 */
package com.cydetra.snsemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideAndEventTest extends AppTestSupport {

	/**
	 * Reads a TextView's text as a String so that it can be compared with getString results.
	 */
	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void guidePopupOpensEachTutorialWithItsPagesAndTitles() throws Exception {
		// The four arrays are indexed together by i: tutorial i is opened by buttons[i], heads it
		// with heads[i], shows firsts[i] on its first page and has pages[i] pages in its pager.
		int[] buttons = { R.id.id_gpop_1, R.id.id_gpop_2, R.id.id_gpop_3, R.id.id_gpop_4 };
		int[] heads = { R.string.str_use_1_0, R.string.str_use_2_0, R.string.str_use_3_0, R.string.str_use_4_0 };
		int[] firsts = { R.string.str_use_1_1, R.string.str_use_2_1, R.string.str_use_3_1, R.string.str_use_4_1 };
		int[] pages = { 4, 6, 8, 6 };
		for (int i = 0; i < 4; i++) {
			GuidePopupActivity popup = Robolectric.buildActivity(GuidePopupActivity.class).setup().get();
			popup.findViewById(buttons[i]).performClick();
			assertTrue(popup.isFinishing());
			GuidePageActivity guide = (GuidePageActivity) openStarted();
			ViewPager pager = guide.findViewById(R.id.pager);
			assertEquals(pages[i], pager.getAdapter().getCount());
			assertEquals(guide.getString(heads[i]), text(guide, R.id.title_1));
			assertEquals(guide.getString(firsts[i]), text(guide, R.id.title_2));

			// Jumps to the last page, index pages[i] - 1, e.g. 7 for the third tutorial with 8
			// pages.
			pager.setCurrentItem(pages[i] - 1);
			// Runs the main-looper work posted by the page change, so the titles are updated
			// before they are read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(guide.getString(heads[i]), text(guide, R.id.title_1));
			// On the last page the second title is str_use_1_4 for every tutorial, not a string
			// from that tutorial's own set.
			assertEquals(guide.getString(R.string.str_use_1_4), text(guide, R.id.title_2));
		}
	}

	@Test
	public void eventPopupShowsTitleAndImageAndNotAgainTodayKeepsItClosedToday() throws Exception {
		// A nanoTime sequence gives each run its own preference file, so a date stored by an
		// earlier run cannot already mark this popup as closed.
		String seq = "" + System.nanoTime();
		Intent intent = new Intent(app, EventPopupActivity.class).putExtra("title", "봄맞이 이벤트")
				.putExtra("imgurl", server.url() + "files/1.png").putExtra("poseq", seq);
		EventPopupActivity popup = Robolectric.buildActivity(EventPopupActivity.class, intent).setup().get();
		assertEquals("봄맞이 이벤트", text(popup, R.id.txt_title));
		ImageView image = popup.findViewById(R.id.img_event_popup);
		// The image comes from the test server over the network, so the test waits for the
		// drawable instead of checking it right away.
		waitUntil(() -> image.getDrawable() != null);

		popup.findViewById(R.id.btn_check).performClick();
		assertTrue(popup.isFinishing());
		SharedPreferences pref = app.getSharedPreferences("EVENT_POPUP" + seq, 0);
		// The check button stores today as a BASIC_ISO_DATE string (yyyyMMdd) under "timecheck".
		assertEquals(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE), pref.getString("timecheck", ""));
		// A popup built from the same intent on the same day finishes during setup.
		assertTrue(Robolectric.buildActivity(EventPopupActivity.class, intent).setup().get().isFinishing());

		// commit writes synchronously, so the popup built on the next line already sees
		// yesterday's date and stays open.
		pref.edit().putString("timecheck", LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)).commit();
		assertFalse(Robolectric.buildActivity(EventPopupActivity.class, intent).setup().get().isFinishing());
	}
}
