package com.cydetra.snsemo.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.cydetra.snsemo.lib.Const;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolAsyncTask extends AsyncTask<String, Void, JSONObject> {
	private Context context  = null;
	private String url = null;
	private String protocolType = null;
	private String param = null;
	
	private DoneTaskListener doneTaskListener = null;
	
	/**
	 * DoneTaskListener implements 된 Activity 만 받는다.
	 * @param activity
	 * @param url
	 * @param protocolType
	 * @param param
	 */
	public ProtocolAsyncTask(Activity activity, String url, String protocolType, String param){
		this.context = activity;
		if (context != null) {
			this.doneTaskListener = (DoneTaskListener)activity;
		}		
		this.url = url;
		this.protocolType = protocolType;
		this.param = param;
	}

	/**
	 * DoneTaskListener implements 된 Fragment 만 받는다.
	 * 생성자.
	 * @param fragment
	 * @param url
	 * @param protocolType
	 * @param param
	 */
	public ProtocolAsyncTask(Fragment fragment, String url, String protocolType, String param){
		this.context = fragment.getActivity();
		if (context != null) {
			this.doneTaskListener = (DoneTaskListener)fragment;
		}
		this.url = url;
		this.protocolType = protocolType;
		this.param = param;
	}
	/**
	 * doneTasklistener 는 세팅하지 않는다.
	 * @param context
	 * @param url
	 * @param protocolType
	 * @param param
	 */
	public ProtocolAsyncTask(Context context, String url, String protocolType, String param){
		this.context = context;
		this.url = url;
		this.protocolType = protocolType;
		this.param = param;
		
	}
	public ProtocolAsyncTask(Context context) {
		this.context = context;
		this.doneTaskListener = (DoneTaskListener)context;
	}
	
	/**
	 * doneTasklistener 는 없다.
	 * @param url
	 * @param protocolType
	 * @param param
	 */
	public ProtocolAsyncTask(String url, String protocolType, String param){
		this.context = null;
		this.doneTaskListener = null;
		this.url = url;
		this.protocolType = protocolType;
		this.param = param;
		
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		//Connection처리 및 결과값 처리
		JSONObject responseData = httpRequestSender();
		return responseData;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(result != null){
			// A reply without the body, result or message of a server reply fails as a network
			// error does, so the listener still hears of it.
			JSONObject reply = result.optJSONObject("body");
			if(reply == null || !reply.has("result") || !reply.has("message")){
				result = getFailJson();
			}
			try {
				
				JSONObject body = result.getJSONObject("body");
				String strResult = body.getString("result");
				body.getString("message");
				
				//{"body":{"result":"FAIL","message":"인증번호가 일치하지 않습니다."}}
				showLog(protocolType, body, strResult);
				body.put(Const.PROTOCOL_TYPE,protocolType);
				/**
				 * 성공 결과 받기
				 */
				if(strResult.equals("200")){
					if(doneTaskListener != null){
						doneTaskListener.onTaskComplete(body);
					}
				}
				/**
				 * 에러 나타내기
				 */
				else{
					if(context != null && doneTaskListener != null){
						doneTaskListener.onTaskError(body);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 받은 로그 보여주기.
	 */
	private void showLog(String protocolType, JSONObject bodyParam, String strResult) {
		StringTokenizer st = new StringTokenizer(protocolType, "/");
		String pType = "";
		while(st.hasMoreTokens()){
			pType = st.nextToken();
		}
		if(strResult.equals("200")){
			Log.d("TEST", "[RECEIVE : "+pType+"] ==============");
			Log.d("TEST", ""+bodyParam);
		}else{
			Log.e("TEST", "[RECEIVE : "+pType+"] ==============");
			Log.e("TEST", ""+bodyParam);
		}
	}
	
	private JSONObject httpRequestSender() {
		String fullurl = url + protocolType;
		JSONObject temp;
		//Connection 책임에 따라 발신 처리
		if(ConnectInternet.isConnect(context)){
			// 프로토콜 설정. A task built without a url fails as a network error does.
			if(url != null && url.startsWith("s", 4)){
				temp = HttpConnection.ConnectionHttps(fullurl, param);
			}
			else{
				temp = HttpConnection.ConnectionHttp(fullurl, param);
			}
			if(temp != null){
				return temp;
			}
		}else{
			Log.i("TEST", "========NETWORK ERROR");
			
			new Thread(new Runnable() {
				public void run() {
					// Only an activity can show the popup; another context is left without it.
					if (context instanceof Activity) { 
						((Activity)context).runOnUiThread(new Runnable() { 
							public void run() { 
								showConnectConfirmPopup();
							} 
						}); 
					}
				} 
			}).start();
		}
		Log.i("TEST", "========FAIL");
		temp = getFailJson();
		
		return temp;
	}
	
	private JSONObject getFailJson(){
		JSONObject temp = new JSONObject();
		JSONObject temp2 = new JSONObject();
		try {
			temp.put("result", "FAIL");
			temp.put("message", "NETWORK ERROR");
			temp2.put("body", temp);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return temp2;
	}
	
	/**
	 * 인터넷 신호 없다고 알려주기.
	 */
	private void showConnectConfirmPopup() {
		AlertDialog.Builder dialog = null;

		try{
			dialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
		}catch(NoSuchMethodError e){
			dialog = new AlertDialog.Builder(context);
		}
		
		dialog.setTitle("알림").setMessage("인터넷을 연결해 주세요.")
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}					
				}).show();
	}
}
