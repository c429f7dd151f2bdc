// Stand-in for the Kakao SDK: sends a KakaoLink message as an ACTION_SEND text to KakaoTalk.
package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;

public class KakaoLink {
	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	public void sendMessage(KakaoTalkLinkMessageBuilder builder, Context context) {
		String text = builder.text;
		if (builder.imageSrc != null) {
			text += "\n" + builder.imageSrc;
		}
		text += "\n" + builder.buttonText + " " + builder.buttonUrl;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage("com.kakao.talk");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(intent);
	}
}
