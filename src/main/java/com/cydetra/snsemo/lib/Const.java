/*
 * Holds app-wide settings as static fields, server request paths built from one prefix, and a
 * lazily created singleton whose methods read and write flags and strings in a private
 * SharedPreferences file. The static lists and strings are mutable state shared by the whole
 * process and are read and changed directly by other classes. Each getter and setter pair uses one
 * fixed key, and reads fall back to false or to an empty string.
 */
package com.cydetra.snsemo.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetra.snsemo.data.CategoriData;

import java.util.ArrayList;

public class Const {
	
	/**
	 * This is the prefix for every request path below; each path joins it with a group folder and
	 * a code, so PROTOCOL_MEM_0010 becomes snsemo/api/member/MEM_0010.
	 */
	public static final String PATH = "snsemo/api/";
	
	public static final String PROTOCOL_TYPE = "protocolType";
	
	public static final String PROTOCOL_MEM_0010 = PATH+"member/"+"MEM_0010";
	public static final String PROTOCOL_MEM_0020 = PATH+"member/"+"MEM_0020";
	public static final String PROTOCOL_MEM_0030 = PATH+"member/"+"MEM_0030";
	public static final String PROTOCOL_MEM_0040 = PATH+"member/"+"MEM_0040";
	public static final String PROTOCOL_MEM_0050 = PATH+"member/"+"MEM_0050";
	public static final String PROTOCOL_MEM_0060 = PATH+"member/"+"MEM_0060";
	public static final String PROTOCOL_MEM_0070 = PATH+"member/"+"MEM_0070";
	public static final String PROTOCOL_MEM_0080 = PATH+"member/"+"MEM_0080";
	public static final String PROTOCOL_MEM_0090 = PATH+"member/"+"MEM_0090";
	public static final String PROTOCOL_MEM_0100 = PATH+"member/"+"MEM_0100";
	public static final String PROTOCOL_EMO_0010 = PATH+"emo/"+"EMO_0010";
	public static final String PROTOCOL_EMO_0020 = PATH+"emo/"+"EMO_0020";
	public static final String PROTOCOL_EMO_0030 = PATH+"emo/"+"EMO_0030";
	public static final String PROTOCOL_EMO_0040 = PATH+"emo/"+"EMO_0040";
	public static final String PROTOCOL_EMO_0050 = PATH+"emo/"+"EMO_0050";
	public static final String PROTOCOL_EMO_0060 = PATH+"emo/"+"EMO_0060";
	public static final String PROTOCOL_EMO_0070 = PATH+"emo/"+"EMO_0070";
	public static final String PROTOCOL_EMO_0080 = PATH+"emo/"+"EMO_0080";
	public static final String PROTOCOL_NOT_0010 = PATH+"notice/"+"NOT_0010";
	public static final String PROTOCOL_NOT_0020 = PATH+"notice/"+"NOT_0020";
	public static final String PROTOCOL_RPT_0010 = PATH+"report/"+"RPT_0010";
		
	public static final String TYPE_IMG = "image";
	public static final String TYPE_VIDEO = "video";
	public static final String TYPE_PROFILE = "profile";
	
	public static final String url_1 = "http://docs.example/res/doc/SNSEMO_agree.htm";
	public static final String url_2 = "http://docs.example/res/doc/SNSEMO_privacy.htm";
	
	/**
	 * Created on the first call to instance() and kept for the lifetime of the process.
	 */
	private static Const instance;	
	
	/**
	 * Log Display Y/N
	 */
	public final static boolean isLOG = true;
	
	/**
	 * Member정보
	 */
	public static String userID = "";
	public static String userType = "I";
	public static String outerUrl = "";
	public static String copyright = "";	// 전체공유STR
		
	public static String serverVersion = "";		
	public static String updateurl = "";
	
	public static boolean isKakaoLink = true;	// true:푸터카카오버튼 false:카테고리카카오버튼 
	public static boolean isShareDel = false;
	
	/**
	 * These lists are created once when the class loads and are shared by every user of Const.
	 */
	public static ArrayList<CategoriData> arrCategori = new ArrayList<CategoriData>();	// 카테고리리스트
	public static String categoriEmoCD = "505";	// 셋팅된 카테고리정보
	public static String fromApp = "";
	
	public static final String[] packageName = {"com.facebook.katana", 
												"com.facebook.orca", 
												"com.kakao.talk", 
												"jp.naver.line.android", 
												"com.nhn.android.band", 
												"com.tencent.mm", 
												"com.twitter.android", 
												"org.telegram.messenger", 
												"com.whatsapp",
												"com.kakao.story"};
	
	public static boolean isUpdate = false;
	public static boolean isUpdateVideo = false;
	
	public static String strSelectPath = "";
	public static ArrayList<String> arrSelectPath = new ArrayList<String>();
	public static ArrayList<Integer> arrSelectNum = new ArrayList<Integer>();
	public static ArrayList<String> arrUploadPath = new ArrayList<String>();
	
	// app폴더
	public static String app_folder = ".postn";
	
	/**
	 * Returns the single shared object, creating it on the first call; the methods keep no state
	 * of their own, so every caller reads and writes the same preference file.
	 */
	public static Const instance() {
		if(instance == null) {
			instance = new Const();
		}
		return instance;
	}
	
	/**
	 * A key that was never set reads as false.
	 */
	public boolean getIsIntentReciever(Context context) {
		// The key is is_intent_reciever, and it is paired with setIsIntentReciever below.
		return getPreference_boolean(context, "is_intent_reciever");
	}
	
	/**
	 * The value is written with commit, which finishes before returning, so a read right after
	 * sees the new value.
	 */
	public void setIsIntentReciever(Context context, boolean is_intent_reciever) {
		
		setPreference_boolean(context, "is_intent_reciever", is_intent_reciever);
		
	}	
	
	/**
	 * Returns an empty string when nothing has been stored under this key.
	 */
	public String getIntentReciever_Text(Context context) {
		return getPreference(context, "intent_reciever_text");
	}
	
	public void setIntentReciever_Text(Context context, String intent_reciever_text){
		setPreference(context, "intent_reciever_text", intent_reciever_text);
	}
	
	public String getIntentReciever_Image(Context context) {
		return getPreference(context, "intent_reciever_image");
	}
	
	public void setIntentReciever_Image(Context context, String intent_reciever_image){
		setPreference(context, "intent_reciever_image", intent_reciever_image);
	}
	
	public String getIntentReciever_Video(Context context) {
		return getPreference(context, "intent_reciever_video");
	}
	
	public void setIntentReciever_Video(Context context, String intent_reciever_video){
		setPreference(context, "intent_reciever_video", intent_reciever_video);
	}
	/**
	 * Each of these pairs stores one string under its own key, separate from the single image and
	 * video keys above.
	 */
	public String getIntentReciever_Images(Context context) {
		return getPreference(context, "intent_reciever_images");
	}
	
	public void setIntentReciever_Images(Context context, String intent_reciever_images){
		setPreference(context, "intent_reciever_images", intent_reciever_images);
	}
	
	private boolean getPreference_boolean(Context context, String key){

		SharedPreferences pref;
		boolean value;
		// Every preference method opens the same file name in private mode, so boolean and string
		// keys share one store and must not clash.
		pref = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		value = pref.getBoolean(key, false);
		
		return value;
	}

	private void setPreference_boolean(Context context, String key, boolean value){
		
		SharedPreferences pref = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// commit blocks the calling thread until the write is done; its success result is ignored.
		editor.commit();
	}
	
	private String getPreference(Context context, String key){

		SharedPreferences pref;
		String value;
		pref = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
		// Missing keys read as an empty string, so an empty stored value and an absent one look
		// the same to callers.
		value = pref.getString(key, "");
		
		return value;
	}

	private void setPreference(Context context, String key, String value){
		
		SharedPreferences pref = context.getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);	
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
}
