/*
 * Builds share actions for a link: a chooser limited to apps whose package name contains a given
 * string, a chooser over every text share target, or a KakaoTalk message with image, text and a
 * web button. showPopupLink asks for confirmation and then calls checkLink, which picks among
 * these using the static Const.fromApp and Const.isKakaoLink. checkLink resets fromApp afterwards,
 * so each choice applies to one share only. YouTube links get their thumbnail image through
 * checkYoutube and getYouTubeId.
 */
package com.cydetra.snsemo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CLink {
	
	/**
	 * Queries every activity handling plain-text ACTION_SEND and keeps only those whose package
	 * name contains pkgName, each given an explicit component and the message as text.
	 */
	public static void linkOne(Context mContext, String message, String pkgName) {
		String sendFriend = mContext.getString(R.string.str_his_send);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);
		if(resInfo.isEmpty()){
			Log.d("TEST", "공유할 수 있는 앱 없음");
		} else {
		    List<Intent> targetedShareIntents = new ArrayList<Intent>();
		    for(ResolveInfo resolveInfo : resInfo){
		        String packageName = resolveInfo.activityInfo.packageName;
		        Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
		        targetedShareIntent.setType("text/plain");
		        if(packageName.contains(pkgName)){
		            ComponentName name = new ComponentName(packageName, resolveInfo.activityInfo.name);
		            targetedShareIntent.putExtra(Intent.EXTRA_TEXT, message);
		            targetedShareIntent.setComponent(name);
		            targetedShareIntent.setPackage(packageName);
		            targetedShareIntents.add(targetedShareIntent);
		        }
		    }
		    if(targetedShareIntents.isEmpty()){
		    	Log.d("TEST", "공유할 수 있는 앱 없음");
		    }else{
		        // The first match becomes the chooser's main intent and the rest are offered as
		        // extra initial intents. With matches A and B, A is the base and B is the single
		        // extra entry.
		        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), sendFriend);
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
		        mContext.startActivity(chooserIntent);
		    }
		}
	}

	public static void linkAll(Context mContext, String message) {
		String sendFriend = mContext.getString(R.string.str_his_send);
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);
		sendIntent.setType("text/plain");
		mContext.startActivity(Intent.createChooser(sendIntent, sendFriend));
	}
	
	/**
	 * Loads the image at imgUrl, writes it to a file through CFile.saveBitmap, and shares that
	 * file as an image stream through the system chooser.
	 */
	public static void linkAll_test(Context mContext, String imgUrl) {
		String sendFriend = mContext.getString(R.string.str_his_send);
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		Bitmap bm = ImageLoader_new.getInstance().loadImage(mContext, imgUrl);
		String uri = CFile.saveBitmap(bm, "icon");
		Uri picUri = Uri.parse(uri);
		sendIntent.setType("image/*");
		sendIntent.putExtra(Intent.EXTRA_STREAM, picUri);
		mContext.startActivity(Intent.createChooser(sendIntent, sendFriend));
	}

	@SuppressLint("NewApi")
	public static AlertDialog showPopupLink(final Activity mContext, final String imgUrl, final String linkUrl, final String title, final String contents, final int width, final int height) {
		String strOk = mContext.getString(R.string.str_com_ok);
		String strCancl = mContext.getString(R.string.str_com_cancel);
		String strCopy = mContext.getString(R.string.str_his_copy);

		AlertDialog dialog = null;
		if (mContext != null) {
			AlertDialog.Builder builder;
			// The themed two-argument builder is tried first; where that constructor does not
			// exist, the plain builder is used.
			try {
				builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
			} catch (java.lang.NoSuchMethodError e) {
				builder = new AlertDialog.Builder(mContext);
			}
			builder.setMessage(strCopy);
			builder.setNegativeButton(strCancl, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						checkLink(mContext, imgUrl, linkUrl, title, contents, width, height);
					}
				}
			});
			dialog = builder.show();
		}
		return dialog;
	}

	public static void checkLink(final Activity mContext, final String imgUrl, final String linkUrl, final String title, final String contents, final int width, final int height) {
		// A non-empty fromApp selects a specific app; empty or null falls back to the generic
		// chooser.
		if ((Const.fromApp != null) && (!Const.fromApp.equals(""))) {
			String link = Const.fromApp;
			if (link.equals("com.kakao.talk")) {
				// KakaoTalk gets a rich link message only when isKakaoLink is set; otherwise it
				// gets plain text like any other app.
				if (Const.isKakaoLink) {
					shareKakao(mContext, imgUrl, linkUrl, title, contents, width, height);
				} else {
					linkOne(mContext, linkUrl, link);
				}
			} else {
				linkOne(mContext, linkUrl, link);
			}
			// Cleared after use, so the next share goes to the generic chooser unless fromApp is
			// set again.
			Const.fromApp = "";
		} else {
			linkAll(mContext, linkUrl);
		}
	}
	
	public static void shareKakao(final Activity mContext, final String imgUrl, final String linkUrl, final String title, final String contents, final int width, final int height) {
		try {
			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(mContext);
			final KakaoTalkLinkMessageBuilder kakaoBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
			
			String temp = imgUrl;
			// A YouTube URL is replaced by its thumbnail address, and an empty image string adds
			// no image.
			String youtubeUrl = checkYoutube(temp);
			if (!youtubeUrl.equals("")) {
				temp = youtubeUrl;
			}
			if (!temp.equals("")) {
				kakaoBuilder.addImage(temp, width, height);
			}
			// Contents longer than 16 characters are cut and marked with "..". A 20-character text
			// keeps its first 16 characters plus "..", while 16 or fewer are kept whole.
			String str = contents.length() > 16 ? contents.substring(0, 16) + ".." : contents;
			String message = title + "\n" + str;
			kakaoBuilder.addText(message);
			kakaoBuilder.addWebButton(mContext.getString(R.string.str_write_share_3), linkUrl);
			// Failures from the SDK are printed and swallowed, so the caller gets no signal that
			// nothing was sent.
			kakaoLink.sendMessage(kakaoBuilder, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// YouTube 링크이면 썸네일 이미지 주소를 돌려줌
	public static String checkYoutube(String url) {
		String rImg = "";
		// Only URLs containing youtube.com/watch or youtu.be/ are examined; all others return the
		// empty string.
		if (url.indexOf("youtube.com/watch") > -1 || url.indexOf("youtu.be/") > -1) {
			String youid = getYouTubeId(url);
			if (!youid.equals("error")) {
				rImg = "http://i.ytimg.com/vi/" + youid + "/hqdefault.jpg";
			}
		}
		return rImg;
	}

	public static String getYouTubeId(String youTubeUrl) {
		// The lookbehind starts the match right after youtu.be/, watch?v=, /videos/ or embed/, and
		// the match runs until #, & or ?. For ".../watch?v=abc123&t=5" it yields "abc123".
		String pattern = "(?<=youtu.be/|watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
		Pattern compiledPattern = Pattern.compile(pattern);
		Matcher matcher = compiledPattern.matcher(youTubeUrl);

		if (matcher.find()) {
			return matcher.group();
		} else {
			// "error" is the value checkYoutube tests for when nothing matches.
			return "error";
		}
	}
}
