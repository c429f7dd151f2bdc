/*
 * Builds and sends requests to the app server. One lazily built instance holds a JSON header of
 * app and device fields. Each req_ method fills a string map of body fields, usually starting from
 * getBasicParams, and hands it to requestAPI. requestAPI turns the map into JSON; setParam then
 * wraps it as {"header":…,"body":{"data":…}}, prefixes "jsonparams=", escapes it with EncodeUtil
 * and starts a ProtocolAsyncTask on SERVER_URL plus the protocol type. Replies come back later
 * through the DoneTaskListener that the calling activity or fragment implements. EMO registration
 * with files goes through HttpFileManager_Profile instead.
 */
package com.cydetra.snsemo.network;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.HttpFileManager_Profile;
import com.cydetra.snsemo.util.Utill;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Protocol {
	
	/**
	 * Shared by every request this instance sends; setHeaderParam and the app_ver fill-in in
	 * setParam both change it, so a change applies to all later requests.
	 */
	private JSONObject headerParam = new JSONObject();
	/**
	 * Holds only the most recently started task; every setParam call replaces it.
	 */
	private ProtocolAsyncTask m_asyncProcess = null;
	private Context mContext = null;
	
	/**
	 * singleton 만들기.
	 */
	private static Protocol instance;
	/**
	 * headerParam is already created by its field initializer when this body runs, so
	 * setHeaderParam can write into it.
	 */
	private Protocol(String app_ver, String app_name, String os_ver, String os_type, String dev_id, String dev_name, String dev_lang, String phone_no,
			 String callback_function, String data_enc, String data_enc_name, String cmd) {
		setHeaderParam(app_ver, app_name, os_ver, os_type, dev_id, dev_name, dev_lang, phone_no, callback_function, data_enc, data_enc_name, cmd);
	}
	
	/** getInstance **/
	public static Protocol getInstance(Context context){
		// Only the first call builds the header from its context; later calls return the same
		// instance whatever context they pass.
		if(instance == null){
			instance = buildWithHeader(context);
		}
		return instance;
	}
	
	/**
	 * header 기본 설정하기
	 */
	private static synchronized Protocol buildWithHeader(Context context){
		
		// header
		String app_ver_ = Utill.getInstance(context).getAppVer();
		// Every value is read from the Utill singleton for the given context.
		String app_name_ = Utill.getInstance(context).getAppName();
		String device_os_version_ = Utill.getInstance(context).getDeviceOsVersion();
		String device_id_ = Utill.getInstance(context).getDeviceId();
		String device_name_ = Utill.getInstance(context).getDeviceName();
		String device_language_ = Utill.getInstance(context).getDeviceLanguage();
		// os_type is fixed to "A" and data_enc to "N"; phone number, callback, encryption name and
		// cmd stay empty. If app_ver comes back empty, setParam fills it before sending.
		return createInstance(app_ver_, app_name_, device_os_version_, "A", device_id_, device_name_, device_language_, "", "", "N", "", "");
	}
	
	/**
	 * initialization
	 */
	private static synchronized Protocol createInstance(String app_ver, String app_name, String os_ver, String os_type, String dev_id, String dev_name, String dev_lang, String phone_no,
			 String callback_function, String data_enc, String data_enc_name, String cmd) {
		
		// Writes the static field directly, so a call here replaces any instance that existed
		// before.
		instance = new Protocol(app_ver, app_name, os_ver, os_type, dev_id, dev_name, dev_lang, phone_no, callback_function, data_enc, data_enc_name, cmd);
		return instance;
	}

	/**
	 * header 값 세팅.
	 */
	public void setHeaderParam(String app_ver, String app_name, String os_ver, String os_type, String dev_id, String dev_name, String dev_lang, String phone_no,
			 String callback_function, String data_enc, String data_enc_name, String cmd){
		// Overwrites all twelve header keys. If a put throws, the keys written before it keep
		// their new values and the rest keep their old ones.
		try {
			headerParam.put("app_ver", app_ver);
			headerParam.put("app_name", app_name);
			headerParam.put("os_ver", os_ver);
			headerParam.put("os_type", os_type);
			headerParam.put("dev_id", dev_id);
			headerParam.put("dev_name", dev_name);
			headerParam.put("dev_lang", dev_lang);
			headerParam.put("phone_no", phone_no);
			headerParam.put("callback_function", callback_function);
			headerParam.put("data_enc", data_enc);
			headerParam.put("data_enc_name", data_enc_name);
			headerParam.put("cmd", cmd);
		
Log.d("TEST", "#######################################");
Log.d("TEST", "#######################################");
Log.d("TEST", "device_language_ : "+dev_lang);
Log.d("TEST", "#######################################");
Log.d("TEST", "#######################################");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 중복으로 보내는 json 기본파라메터
	 */
	public static HashMap<String, String> getBasicParams(Context context){
		// duserseq is the stored user sequence that most requests send. When it is missing or
		// empty, "1000" is sent in its place.
		String dUserSeq = Utill.getInstance(context).getSharedPreferences("duserseq");
		if(null == dUserSeq || dUserSeq.equals("")){
			dUserSeq = "1000";
		}
		// A new map is built on each call, so callers can add their own fields without touching
		// other requests.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("duserseq", dUserSeq);
		return params;
	}
		
	/***********************************************************************
	 * 통신 부분.
	 ***********************************************************************/
	
	/**
	 * 회원가입
	 */
	public void req_MEM_0010(Activity context, String userId, String userPw, String userEmail, String type){
		
		// Sign-up does not start from getBasicParams, so no duserseq is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("userpw", userPw);
		params.put("email", userEmail);
		params.put("type", type);
		
		requestAPI(Const.PROTOCOL_MEM_0010, params, context);
	}
	
	/**
	 * 로그인
	 */
	public void req_MEM_0020(Activity context, String userId, String userPw, String type){
		
		// Login, like sign-up, sends only its own fields and no duserseq.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("userpw", userPw);
		params.put("type", type);
		requestAPI(Const.PROTOCOL_MEM_0020, params, context);
	}
	
	/**
	 * 로그아웃
	 */
	public void req_MEM_0030(Activity context){
		// Logout sends the stored authkey instead of duserseq.
		String authkey = Utill.getInstance(context).getSharedPreferences("authkey");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("authkey", authkey);
		requestAPI(Const.PROTOCOL_MEM_0030, params, context);
	}
	
	/**
	 * 회원 정보 보기
	 */
	public void req_MEM_0040(Activity context){
		
		// Only duserseq is sent; the server identifies the member from it.
		HashMap<String, String> params = getBasicParams(context);
		requestAPI(Const.PROTOCOL_MEM_0040, params, context);
	}
	
	/**
	 * 사용자의 emo 리스트
	 */
	public void req_MEM_0050(Activity context, String pageNO){
		
		HashMap<String, String> params = getBasicParams(context);
		// The page number is passed through as a string without any checks.
		params.put("pageno", pageNO);
		requestAPI(Const.PROTOCOL_MEM_0050, params, context);
	}

	
	/**
	 * emo 보기
	 */
	public void req_MEM_0060(Activity context, String emoseq){
		
		HashMap<String, String> params = getBasicParams(context);
		params.put("emoseq", emoseq);
		requestAPI(Const.PROTOCOL_MEM_0060, params, context);
	}
	
	/**
	 * 사용자의 image emo 리스트
	 */
	public void req_MEM_0070(Activity context){
		
		HashMap<String, String> params = getBasicParams(context);
		requestAPI(Const.PROTOCOL_MEM_0070, params, context);
	}
	
	/**
	 * 사용자의 내 피드 리스트
	 */
	public void req_MEM_0080(Activity context, String pageNO){
		
		HashMap<String, String> params = getBasicParams(context);
		params.put("pageno", pageNO);
		requestAPI(Const.PROTOCOL_MEM_0080, params, context);
	}
	
	/**
	 * image emo 보기
	 */
	public void req_MEM_0090(Activity context, String imgSeq){
		
		HashMap<String, String> params = getBasicParams(context);
		params.put("imgseq", imgSeq);
		requestAPI(Const.PROTOCOL_MEM_0090, params, context);
	}
	
	/**
	 * gcm key 가져오기
	 */
	public void req_MEM_0100(Activity context){
		
		HashMap<String, String> params = getBasicParams(context);
		requestAPI(Const.PROTOCOL_MEM_0100, params, context);
	}
	
	/**
	 * 최신정보, 정보보기
	 */
	public void req_EMO_0010(Activity context, String code_id, String pageNO){
		
		// Sends the category code together with the page number.
		HashMap<String, String> params = getBasicParams(context);
		params.put("code_id", code_id);
		params.put("pageno", pageNO);
		requestAPI(Const.PROTOCOL_EMO_0010, params, context);
	}
	
	/**
	 * 인기있는 정보들
	 */
	public void req_EMO_0020(Activity context, String imgseq){
		HashMap<String, String> params = getBasicParams(context);
		params.put("imgseq", imgseq);
		requestAPI(Const.PROTOCOL_EMO_0020, params, context);
	}
	
	/**
	 * 이미지 emo 등록
	 */
	public void req_EMO_0030(Activity context, String title, String contents, String imgseq, String oyn
			, String oval, String txtloc, String obgcolor, String ocolor 
			){
		
		// All eight display fields are sent as given.
		HashMap<String, String> params = getBasicParams(context);
		params.put("title", title);
		params.put("contents", contents);
		params.put("imgseq", imgseq);
		params.put("oyn", oyn);
		params.put("oval", oval);
		params.put("txtloc", txtloc);
		params.put("obgcolor", obgcolor);
		params.put("ocolor", ocolor);
		requestAPI(Const.PROTOCOL_EMO_0030, params, context);
	}
	
	/**
	 * EMO  등록
	 */
	public void req_EMO_0040(Activity context, String title, String contents, String outerurl, String uploadfile,
			ArrayList<String> arrImgFilePath, String giftype, String share, String copyright, String oyn
			, String oval, String txtloc, String obgcolor, String ocolor 
			){
		
		// uploadfile must not be null, because equals is called on it below; arrImgFilePath may be
		// null.
		HashMap<String, String> params = getBasicParams(context);
		params.put("title", title);
		params.put("contents", contents);
		params.put("outerurl", outerurl);
		params.put("giftype", giftype);
		params.put("share", share);
		params.put("copyright", copyright);
		params.put("oyn", oyn);
		params.put("oval", oval);
		params.put("txtloc", txtloc);
		params.put("obgcolor", obgcolor);
		params.put("ocolor", ocolor);
		// A non-empty uploadfile, or at least one image path, selects the file upload. Example:
		// uploadfile "" with two paths goes to send_EMO_0040; uploadfile "" with null goes to
		// requestAPI, which sends only the text fields.
		if(!uploadfile.equals("")){
			send_EMO_0040(Const.PROTOCOL_EMO_0040, params, context, uploadfile, arrImgFilePath);
		}else{
			if(arrImgFilePath != null && arrImgFilePath.size() > 0){
				send_EMO_0040(Const.PROTOCOL_EMO_0040, params, context, uploadfile, arrImgFilePath);
			}else{
				requestAPI(Const.PROTOCOL_EMO_0040, params, context);
			}
		}
		
	}
	
	private void send_EMO_0040(String protocolType, HashMap<String, String> bodydata, Activity activity, String uploadfile,
			ArrayList<String> arrImgFilePath) {
		
		// Copies the map into JSON in the same way requestAPI does.
		JSONObject bodyParam = new JSONObject();
		try {
			Iterator<String> iterator = bodydata.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				bodyParam.put(key, bodydata.get(key));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONObject param = new JSONObject();
		try {
			param.put("header", headerParam);
			param.put("body", new JSONObject().put("data", bodyParam));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike setParam, this string is plain JSON, with no "jsonparams=" prefix, no EncodeUtil
		// pass and no app_ver fill-in.
		String params = param.toString();
		HttpFileManager_Profile hManager = new HttpFileManager_Profile(activity);
		hManager.setParam(Const.PROTOCOL_EMO_0040, UrlDefine.SERVER_URL, uploadfile, arrImgFilePath, params);
		// The upload task runs with an empty argument array; its inputs were all passed in through
		// setParam.
		hManager.execute(new String[0]);
	}
    
    /**
	 * 클린 겟 정보 가져오기.
	 */
	public void req_EMO_0050(Activity context, String url){
		
		HashMap<String, String> params = getBasicParams(context);
		params.put("url", url);
		requestAPI(Const.PROTOCOL_EMO_0050, params, context);
	}
	
	/**
	 * 추천 EMO
	 */
	public void req_EMO_0060(Activity context){
		HashMap<String, String> params = getBasicParams(context);
		requestAPI(Const.PROTOCOL_EMO_0060, params, context);
	}
	
	/**
	 * EMO 자세히 보기
	 */
	public void req_EMO_0070(Activity context, String emoseq){
		
		HashMap<String, String> params = getBasicParams(context);
		params.put("emoseq", emoseq);
		requestAPI(Const.PROTOCOL_EMO_0070, params, context);
	}
	
	/**
	 * EMO push
	 */
	public void req_EMO_0080(Activity context){
		HashMap<String, String> params = getBasicParams(context);
		requestAPI(Const.PROTOCOL_EMO_0080, params, context);
	}
	
	/**
	 * 신고하기
	 */
	public void req_RPT_0010(Activity context, String name, String email, String phoneno, String url, String contents){
		HashMap<String, String> params = getBasicParams(context);
		params.put("name", name);
		params.put("email", email);
		params.put("phoneno", phoneno);
		params.put("url", url);
		params.put("contents", contents);
		requestAPI(Const.PROTOCOL_RPT_0010, params, context);
	}
	
	/**
	 * 이벤트 리스트
	 */
	public void req_NOTICE_0010(Activity context, String pageNO){
		HashMap<String, String> params = getBasicParams(context);
		params.put("pageno", pageNO);
		requestAPI(Const.PROTOCOL_NOT_0010, params, context);
	}
	
	/**
	 * 이벤트 상세보기
	 */
	public void req_NOTICE_0020(Activity context, String notiseq){
		HashMap<String, String> params = getBasicParams(context);
		params.put("notiseq", notiseq);
		requestAPI(Const.PROTOCOL_NOT_0020, params, context);
	}
	
	
	public void setParam(String protocolType, JSONObject bodyParam, Fragment fragment) {
		// headerParam.get throws a JSONException if app_ver is absent; that exception is caught
		// and the request is still sent.
		try {
			// app_ver 값이 없으면 기본값 세팅.
			if(headerParam.get("app_ver").equals("")){
				// The fragment must be attached here, because getActivity() is dereferenced.
				headerParam.put("app_ver", Utill.getInstance(fragment.getActivity().getApplicationContext()).getVersion(fragment.getActivity().getApplicationContext()));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject param = new JSONObject();
		try {
			param.put("header", headerParam);
			
			// The body fields are nested one level down, under body.data.
			param.put("body", new JSONObject().put("data", bodyParam));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// "=" and the key stay readable, so the server can still find the jsonparams field.
		// Example: a body holding "a+b c" becomes "a%2Bb+c" after encoding.
		String params = "jsonparams=" + param.toString();
		params = EncodeUtil.encodeIfNeed(params);
		
		// ProtocolAsyncTask casts the fragment to DoneTaskListener, so the fragment must implement
		// it.
		m_asyncProcess = new ProtocolAsyncTask(fragment, UrlDefine.SERVER_URL, protocolType, params);
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is used
		// to let several requests overlap.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_asyncProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			m_asyncProcess.execute();
		}
	}
	
	
	/**
	 * Context 로 통신하기. (DoneTaskListener 없음)
	 */
	public void setParam(String protocolType, JSONObject bodyParam, Context context) {
		try {
			// app_ver 값이 없으면 기본값 세팅.
			if(headerParam.get("app_ver").equals("")){
				headerParam.put("app_ver", Utill.getInstance(context).getVersion(context));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject param = new JSONObject();
		try {
			param.put("header", headerParam);
			
			param.put("body", new JSONObject().put("data", bodyParam));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = "jsonparams=" + param.toString();
		params = EncodeUtil.encodeIfNeed(params);
		// No listener is attached, so the reply is only logged by the task and reaches no caller.
		m_asyncProcess = new ProtocolAsyncTask(context, UrlDefine.SERVER_URL, protocolType, params);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_asyncProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			m_asyncProcess.execute();
		}
	}
	public void setParam(String protocolType, JSONObject bodyParam, Activity activity) {
		try {
			// app_ver 값이 없으면 기본값 세팅.
			if(headerParam.get("app_ver").equals("")){
				headerParam.put("app_ver", Utill.getInstance(activity.getApplicationContext()).getVersion(activity.getApplicationContext()));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONObject param = new JSONObject();
		try {
			param.put("header", headerParam);
			param.put("body", new JSONObject().put("data", bodyParam));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String params = "jsonparams=" + param.toString();
		params = EncodeUtil.encodeIfNeed(params);
		
		// The activity is cast to DoneTaskListener inside the task, so it must implement it.
		m_asyncProcess = new ProtocolAsyncTask(activity, UrlDefine.SERVER_URL, protocolType, params);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			m_asyncProcess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			m_asyncProcess.execute();
		}
	}
	/**
	 * Goes through the Context overload, so the reply is never delivered to any callback.
	 */
	public void requestAPIGCM(String protocolType,
			HashMap<String, String> bodydata, Context context) {
		
		JSONObject temp = new JSONObject();
		try {
			// A null map value removes the key in org.json, so fields passed as null are left out
			// of the body.
			Iterator<String> iterator = bodydata.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				temp.put(key, bodydata.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.setParam(protocolType, temp, context);
		// The log is written after the task has been started, so it can appear after the reply's
		// log.
		showLog(protocolType, temp);
	}
	
	public void requestAPI(String protocolType,
			HashMap<String, String> bodydata, Fragment fragment) {
		
		JSONObject temp = new JSONObject();
		try {
			Iterator<String> iterator = bodydata.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				temp.put(key, bodydata.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The fragment must implement DoneTaskListener and be attached; see the fragment overload
		// of setParam.
		this.setParam(protocolType, temp, fragment);
		showLog(protocolType, temp);
	}
	
	public void requestAPI(String protocolType,
			HashMap<String, String> bodydata, Activity activity) {
		
		JSONObject temp = new JSONObject();
		try {
			Iterator<String> iterator = bodydata.keySet().iterator();
			while(iterator.hasNext()){
				String key = iterator.next();
				temp.put(key, bodydata.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.setParam(protocolType, temp, activity);
		showLog(protocolType, temp);
	}
	
	/**
	 * 전송할 로그 보여주기.
	 */
	private void showLog(String protocolType, JSONObject bodyParam) {
		// Keeps only the last "/"-separated segment; for example, "x/y/MEM_0020" logs as MEM_0020.
		StringTokenizer st = new StringTokenizer(protocolType, "/");
		String pType = "";
		while(st.hasMoreTokens()){
			pType = st.nextToken();
		}
		// 비밀번호, 인증키는 로그에 남기지 않는다.
		String logText = "" + bodyParam;
		try {
			// The masking is done on a parsed copy, so the object that is sent keeps the real
			// values.
			JSONObject masked = new JSONObject(bodyParam.toString());
			if(masked.has("userpw")) masked.put("userpw", "****");
			if(masked.has("authkey")) masked.put("authkey", "****");
			logText = masked.toString();
		} catch (JSONException e) {
		}
		Log.i("TEST", "[SEND : "+pType+"] ==============");
		Log.i("TEST", logText);
	}
	
	
	public static class EncodeUtil {

		/**
		 * Matches Korean jamo, Hangul syllables and whitespace, which are the characters that get
		 * percent-encoded below.
		 */
		private static Pattern HANGLE_PATTERN = Pattern
				.compile("[ㄱ-ㅎㅏ-ㅣ가-힣\\s]");

		public static String encodeIfNeed(String str) {
			// An empty string is returned unchanged.
			if (!str.isEmpty()) {
				// '%', '+' and '&' would be read as an escape, a space or a new field of the form
				// body, so they are encoded first, before the Hangul escapes add their own '%'.
				str = str.replace("%", "%25").replace("+", "%2B").replace("&", "%26");
				Matcher matcher = HANGLE_PATTERN.matcher(str);
				// The matcher keeps scanning the string from before the loop. Each match replaces
				// every occurrence in str, so a repeated character that was already replaced is a
				// no-op. The encoded output contains only '%', hex digits and '+', which never
				// match the pattern, so nothing is encoded twice.
				while (matcher.find()) {
					String m = matcher.group();
					try {
						// A space becomes '+'. This cannot be confused with a literal plus,
						// because any plus was already turned into %2B above.
						str = str.replace(m, URLEncoder.encode(m, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						// Nothing to do
					}
				}
			}

			return str;
		}
	}


}
