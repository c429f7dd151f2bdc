/*
 * Robolectric tests for the three paged lists: history of posts, shared uploads and notices.
 * Before each test a new duserseq is logged in. call sends requests to the test server as that
 * user to seed data or read it back, and the screens' own requests are counted through the "TEST"
 * log. pageToTheEnd holds the paging rule shared by the first two lists: 10 rows per page, a
 * partly filled page, then an empty page that stops further requests. The last test points the app
 * at a server holding 11 notices and restores the URL afterwards.
 */
package com.cydetra.snsemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.network.UrlDefine;
import com.cydetra.snsemo.util.CDialog;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

public class PagedListsTest extends AppTestSupport {
	/**
	 * The duserseq that call sends; the notice test changes it to read the data as a different
	 * user.
	 */
	private String user;

	@Before
	public void newUser() {
		// A nanoTime duserseq gives each test its own posts, uploads and read marks on the shared
		// server.
		user = "" + System.nanoTime();
		logIn("key", user);
	}

	/** Calls the stand-in server as the app does for this user; returns the reply's data. */
	private JSONObject call(String code, String params, byte[] file) throws Exception {
		// params must start with a comma, because it is appended after duserseq inside the braces:
		// ",\"pageno\":\"1\"" for user 123 sends {"duserseq":"123","pageno":"1"}.
		return post(code, "{\"duserseq\":\"" + user + "\"" + params + "}", file).getJSONObject("data");
	}

	private JSONObject post(int i) throws Exception {
		// Post i is made on image 1 with title "t" + i and contents "c" + i, so the titles show
		// the posting order.
		return call("EMO_0030", ",\"imgseq\":\"1\",\"title\":\"t" + i + "\",\"contents\":\"c" + i + "\"", null);
	}

	private String upload() throws Exception {
		byte[] png = new URL(server.url() + "files/1.png").openStream().readAllBytes();
		call("EMO_0040", "", png);
		// Reads back entry 0 of the first upload page and takes it as the upload just made; the
		// reversed array in the paging test relies on the same newest-first order.
		return call("MEM_0080", ",\"pageno\":\"1\"", null).getJSONArray("list").getJSONObject(0).getString("imgseq");
	}

	private static View row(ListView list, int position) {
		// Converts a list position to a child index: position 10 with first visible 3 is child 7.
		// A row that is not laid out gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.txt_title)).getText().toString();
	}

	/** How many requests of the code the app has sent ("SEND") or had answered ("RECEIVE"), by its log. */
	private static long logged(String what, String code) {
		// Counts the log lines tagged "TEST" that start with "[SEND : code]" or "[RECEIVE :
		// code]".
		return ShadowLog.getLogsForTag("TEST").stream().filter(l -> l.msg.startsWith("[" + what + " : " + code + "]")).count();
	}

	/**
	 * Scrolls a list of 11 rows to its end: the second page fills it, the third comes back empty, and
	 * scrolling up and down again asks for no fourth.
	 */
	private static void pageToTheEnd(ListView list, String code) throws Exception {
		// Trace for 11 rows: page 1 gives 10 rows, selecting row 9 loads page 2 with 1 row (11 in
		// all), and selecting row 10 loads an empty page 3.
		waitUntil(() -> list.getCount() == 10);
		list.setSelection(9);
		waitUntil(() -> list.getCount() == 11);
		list.setSelection(10);
		// The row count stays 11 after the empty page, so the test waits for the third reply in
		// the log instead.
		waitUntil(() -> logged("RECEIVE", code) == 3);
		list.setSelection(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		list.setSelection(10);
		waitUntil(() -> row(list, 10) != null);
		// Exactly three requests were sent, so scrolling back down after the empty page asked for
		// no page 4.
		assertEquals(3L, logged("SEND", code));
	}

	/** Taps a row's button, then OK in the dialog it opens. */
	private static void deleteRow(ListView list, int position) {
		row(list, position).findViewById(R.id.lay_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void historyShowsPostsToCopyAndShareOpenAndPreview() throws Exception {
		JSONObject post = post(0);
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview_2);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("t0", title(list, 0));

		row(list, 0).findViewById(R.id.lay_copy).performClick();
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy button puts the post's short URL on the clipboard and also starts a share
		// intent carrying the same text.
		assertEquals(post.getString("surl"), clip.getPrimaryClip().getItemAt(0).getText().toString());
		// The share is started asynchronously, so the test waits until an intent is queued before
		// taking it.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The started intent is a chooser; the real share intent is its EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(post.getString("surl"), share.getStringExtra(Intent.EXTRA_TEXT));

		row(list, 0).findViewById(R.id.img_face).performClick();
		Intent write = shadowOf(app).getNextStartedActivity();
		assertEquals(WriteActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("img", write.getStringExtra("type"));
		// "1" is the imgseq that post(0) used.
		assertEquals("1", write.getStringExtra("imgseq"));

		row(list, 0).findViewById(R.id.history_data_contens).performClick();
		Intent preview = shadowOf(app).getNextStartedActivity();
		assertEquals(WriteActivityPreView.class.getName(), preview.getComponent().getClassName());
		assertEquals(post.getString("emoseq"), preview.getStringExtra("emoseq"));
	}

	@Test
	public void historyPagesUntilAnEmptyPageAndDeletesTheTappedRow() throws Exception {
		// Eleven posts, t0 to t10, are one more than a page, so a second page is needed.
		for (int i = 0; i < 11; i++) {
			post(i);
		}
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview_2);
		pageToTheEnd(list, "MEM_0050");

		// Rows are newest first, so position 9 is t1 and position 10 is t0. Deleting t1 moves t0
		// up to position 9 and leaves t2 at 8.
		deleteRow(list, 9);
		waitUntil(() -> list.getCount() == 10);
		assertEquals("t2", title(list, 8));
		assertEquals("t0", title(list, 9));
		// The server's first page must now match the list: 10 entries in the same order.
		JSONArray held = call("MEM_0050", ",\"pageno\":\"1\"", null).getJSONArray("emolist");
		assertEquals(10, held.length());
		assertEquals("t2", held.getJSONObject(8).getString("title"));
		assertEquals("t0", held.getJSONObject(9).getString("title"));
	}

	/** The image that a row's write button opens WriteActivity on. */
	private String writeOn(ListView list, int position) {
		row(list, position).findViewById(R.id.lay_write).performClick();
		Intent write = shadowOf(app).getNextStartedActivity();
		assertEquals(WriteActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("img", write.getStringExtra("type"));
		return write.getStringExtra("imgseq");
	}

	@Test
	public void sharedImagesListTheUsersUploadsToWriteOn() throws Exception {
		String imgseq = upload();
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview_2);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(imgseq, writeOn(list, 0));
	}

	@Test
	public void sharedImagesPageUntilAnEmptyPageAndDeleteTheTappedRow() throws Exception {
		String[] imgseqs = new String[11];
		for (int i = 0; i < 11; i++) {
			// Filled from the back so that imgseqs[0] is the newest, matching the newest-first row
			// order.
			imgseqs[10 - i] = upload();
		}
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview_2);
		pageToTheEnd(list, "MEM_0080");

		// Removes imgseqs[9], so position 8 still writes on imgseqs[8] and position 9 now writes
		// on imgseqs[10].
		deleteRow(list, 9);
		waitUntil(() -> list.getCount() == 10);
		assertEquals(imgseqs[8], writeOn(list, 8));
		assertEquals(imgseqs[10], writeOn(list, 9));
		JSONArray held = call("MEM_0080", ",\"pageno\":\"1\"", null).getJSONArray("list");
		assertEquals(10, held.length());
		assertEquals(imgseqs[8], held.getJSONObject(8).getString("imgseq"));
		assertEquals(imgseqs[10], held.getJSONObject(9).getString("imgseq"));
	}

	private static String readyn(JSONArray notices, String notiseq) throws Exception {
		// Returns null when no notice has the given notiseq.
		for (int i = 0; i < notices.length(); i++) {
			if (notices.getJSONObject(i).getString("notiseq").equals(notiseq)) {
				return notices.getJSONObject(i).getString("readyn");
			}
		}
		return null;
	}

	@Test
	public void noticesListAndExpandingAnUnreadOneMarksItReadForThisUser() throws Exception {
		NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.list_notification);
		// The default server holds two notices, so two group rows appear.
		waitUntil(() -> list.getChildCount() == 2);
		TextView second = list.getChildAt(1).findViewById(R.id.tv_notice_group_item_text);
		assertEquals("서비스 오픈", second.getText().toString());

		// Clicking group 1 expands it and sends NOT_0020 to mark that notice read.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertTrue(list.isGroupExpanded(1));
		waitUntil(() -> logged("RECEIVE", "NOT_0020") == 1);
		JSONArray held = call("NOT_0010", ",\"pageno\":\"1\"", null).getJSONArray("notilist");
		assertEquals("Y", readyn(held, "1"));
		assertEquals("N", readyn(held, "2"));
		// Appending "0" gives another user, for whom notice 1 is still unread, so the read mark is
		// kept per user.
		user = user + "0";
		assertEquals("N", readyn(call("NOT_0010", ",\"pageno\":\"1\"", null).getJSONArray("notilist"), "1"));
	}

	@Test
	public void noticesStopPagingOnAnEmptyPage() throws Exception {
		NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.list_notification);
		// With only two notices, the second NOT_0010 reply is the empty page and arrives without
		// any scrolling.
		waitUntil(() -> logged("RECEIVE", "NOT_0010") == 2);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		waitUntil(() -> logged("RECEIVE", "NOT_0020") == 1);
		list.setSelection(2);
		// Expanding group 0 adds its child row, so three rows appear but no further NOT_0010 is
		// sent.
		waitUntil(() -> list.getChildCount() == 3);
		assertEquals(2L, logged("SEND", "NOT_0010"));
		// CDialog must not be left showing once paging has stopped.
		assertFalse(CDialog.isShowing());
	}

	@Test
	public void noticesAskAgainForAPageThatFailed() throws Exception {
		StringBuilder notices = new StringBuilder();
		for (int i = 11; i >= 1; i--) {
			// Builds notices 11 down to 1 as JSON objects, with a comma before every one except
			// the first.
			notices.append(i < 11 ? "," : "").append("{\"notiseq\":\"" + i + "\",\"notititle\":\"n" + i
					+ "\",\"noticont\":\"\",\"startdate\":\"2024-01-01\",\"notitype\":\"N\",\"eventtype\":\"N\",\"captype\":\"N\"}");
		}
		StubServer eleven = serverWith("{\"categories\":[],\"notices\":[" + notices + "]}");
		String saved = UrlDefine.SERVER_URL;
		// The app reads SERVER_URL, so swapping it points every request at the 11-notice server;
		// the finally block restores it and stops that server.
		UrlDefine.SERVER_URL = eleven.url();
		try {
			NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
			ExpandableListView list = activity.findViewById(R.id.list_notification);
			waitUntil(() -> list.getCount() == 10);
			online(false); // the second page fails
			list.setSelection(9);
			// The failed request is still logged as a reply, which marks the end of the failure.
			waitUntil(() -> logged("RECEIVE", "NOT_0010") == 2);
			online(true);
			// Scrolling up and back down makes the list ask for page 2 again, which now succeeds
			// and brings the count to 11.
			list.setSelection(0);
			waitUntil(() -> list.getFirstVisiblePosition() == 0);
			list.setSelection(9);
			waitUntil(() -> list.getCount() == 11);
		} finally {
			UrlDefine.SERVER_URL = saved;
			eleven.stop();
		}
	}
}
