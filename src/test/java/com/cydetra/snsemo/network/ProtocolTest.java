/*
 * Tests Protocol against the inherited test server. A post with Hangul, a newline and form
 * characters reaches the server intact under the logged-in user. EncodeUtil's escaping is pinned
 * to an exact string. An offline request ends in a prompt to connect.
 */
package com.cydetra.snsemo.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.activity.HistoryActivity;
import com.cydetra.snsemo.util.CDialog;


import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProtocolTest extends AppTestSupport {

	/** A user's posts as the stand-in server holds them (MEM_0050). */
	private static JSONArray postsOf(String duserseq) throws Exception {
		// Asks MEM_0050 for one user's emolist through the inherited post helper.
		return post("MEM_0050", "{\"duserseq\":\"" + duserseq + "\"}", null).getJSONObject("data").getJSONArray("emolist");
	}

	@Test
	public void hangulPostArrivesDecodedUnderTheLoggedInUser() throws Exception {
		String user = "u" + System.nanoTime();
		// A unique user name, so this user starts with no posts.
		logIn("key", user);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// Title and contents carry %, +, & and a newline, which would be misread in a form body if
		// sent raw.
		Protocol.getInstance(history).req_EMO_0030(history, "오늘 기분 100%", "맑음\n좋아요 :) 1+1 & 50%", "1", "N", "", "T", "", "");
		// The request runs in the background, so the test polls until the server holds the one
		// post.
		waitUntil(() -> postsOf(user).length() == 1);
		assertEquals("오늘 기분 100%", postsOf(user).getJSONObject(0).getString("title"));
		assertEquals("맑음\n좋아요 :) 1+1 & 50%", postsOf(user).getJSONObject(0).getString("contents"));
	}

	@Test
	public void encodeUtilEncodesHangulWhitespaceAndFormCharacters() {
		// Each of 가 and ㄱ becomes its three UTF-8 bytes in %XX form, the space becomes +, the
		// newline %0A, and %, + and & become %25, %2B and %26. Quotes, braces, the colon, letters,
		// digits and the dot pass through unchanged.
		assertEquals("{\"t\":\"a%EA%B0%80+%E3%84%B1%0A1.%25%2B%26\"}", Protocol.EncodeUtil.encodeIfNeed("{\"t\":\"a가 ㄱ\n1.%+&\"}"));
	}

	@Test
	public void withoutNetworkTheScreenIsAskedToConnect() throws Exception {
		online(false);
		Robolectric.buildActivity(HistoryActivity.class).setup();
		// the screen gets the failed reply (its loading dialog closes) and the user is asked to connect
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !CDialog.isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt's message is the fixed text shown when there is no connection.
		assertEquals("인터넷을 연결해 주세요.", shadowOf(d).getMessage());
	}
}
