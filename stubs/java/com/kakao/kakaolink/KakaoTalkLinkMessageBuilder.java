// Stand-in for the Kakao SDK: collects the text, image address and button link of a KakaoLink message.
package com.kakao.kakaolink;

public class KakaoTalkLinkMessageBuilder {
	String text;
	String imageSrc;
	String buttonText;
	String buttonUrl;

	public void addImage(String src, int width, int height) {
		imageSrc = src;
	}

	public void addText(String text) {
		this.text = text;
	}

	public void addWebButton(String text, String url) {
		buttonText = text;
		buttonUrl = url;
	}
}
