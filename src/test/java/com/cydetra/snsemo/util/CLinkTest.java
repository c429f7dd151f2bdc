package com.cydetra.snsemo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.cydetra.snsemo.AppTestSupport;
import com.cydetra.snsemo.lib.Const;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class CLinkTest extends AppTestSupport {
	private static final String LINK = "http://127.0.0.1/s/1";

	@After
	public void restoreKakaoLink() {
		Const.isKakaoLink = true;
	}

	private Intent share(String imgUrl) {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		CLink.checkLink(a, imgUrl, LINK, "Title", "Twenty characters!!!", 300, 200);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void kakaoLinkForKakaoTalkOnceThenShareSheet() {
		Const.fromApp = "com.kakao.talk";
		Intent kakao = share("https://youtu.be/abc123?t=5");
		assertEquals("com.kakao.talk", kakao.getPackage());
		String text = kakao.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Title\nTwenty character..\nhttp://i.ytimg.com/vi/abc123/hqdefault.jpg\n"));
		assertTrue(text, text.endsWith(LINK));

		Intent sheet = share("");
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		assertEquals(LINK, sheet.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void kakaoLinkLimitedOrOtherAppSharesToThatAppOnly() throws Exception {
		for (String pkg : new String[] { "com.kakao.talk", "com.whatsapp" }) {
			ComponentName c = new ComponentName(pkg, pkg + ".Share");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
			IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
			f.addCategory(Intent.CATEGORY_DEFAULT);
			f.addDataType("text/plain");
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
		}
		Const.isKakaoLink = false;
		Const.fromApp = "com.kakao.talk";
		Intent sheet = share("");
		Intent target = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(new ComponentName("com.kakao.talk", "com.kakao.talk.Share"), target.getComponent());
		assertEquals(LINK, target.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(0, sheet.<Parcelable>getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

		Const.fromApp = "jp.naver.line.android"; // not installed: nothing to share with
		assertNull(share(""));
		assertEquals("", Const.fromApp);
	}

	@Test
	public void youTubeThumbnail() {
		assertEquals("http://i.ytimg.com/vi/XyZ_1/hqdefault.jpg", CLink.checkYoutube("https://www.youtube.com/watch?v=XyZ_1&t=5"));
		assertEquals("", CLink.checkYoutube("http://127.0.0.1/files/1.png"));
		assertEquals("error", CLink.getYouTubeId("https://www.youtube.com/channel/x"));
	}
}
