package com.cydetra.snsemo.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.ConnectInternet;
import com.cydetra.snsemo.network.DoneTaskListener;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName : HttpFileManager_Profile.java
 * @Description : 프로필 업데이트 전용
 */
public class HttpFileManager_Profile extends AsyncTask<String, Void, JSONObject> {

    private Context context = null;
    private DoneTaskListener doneTaskListener = null;

    private String serverUrl = "";
    private String fileUrl = "";
    private String title = "";
    private String contents = "";
    private String sendnm = "";
    private String duserseq = "";
    private ArrayList<String> arrImgFilePath;
    private String jsonparams = "";

    /**
     * @Description : 멤버변수 선언
     * @Description protocolType  - 프로토콜 타입
     */
    private String protocolType = null;

    public HttpFileManager_Profile(Context mcontext) {
        this.context = mcontext;
        // The context must implement DoneTaskListener, otherwise the constructor throws
        // ClassCastException; it must also be an Activity for the offline toast below.
        doneTaskListener = (DoneTaskListener) this.context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // The execute arguments are ignored; everything comes from the fields set by setParam,
        // which must be called before execute.
        JSONObject result = httpRequestSender();
        return result;
    }

    /**
     * This form leaves arrImgFilePath null and jsonparams empty, so the request carries the single
     * fileUrl file and an empty "jsonparams" part; title, contents, sendnm and duserseq are stored
     * but not sent by this class.
     */
    public void setParam(String mProtocolType, String _serverUrl, String _fileUrl, String _title, String _contents, String _sendnm, String _duserseq) {
        this.protocolType = mProtocolType;
        this.serverUrl = _serverUrl;
        this.fileUrl = _fileUrl;
        this.title = _title;
        this.contents = _contents;
        this.sendnm = _sendnm;
        this.duserseq = _duserseq;
    }

    /**
     * With a non-empty list the files in it are uploaded and fileUrl is ignored; with a null or
     * empty list fileUrl is uploaded instead.
     */
    public void setParam(String mProtocolType, String _serverUrl, String _fileUrl, ArrayList<String> arrImgFilePath, String _jsonparams) {
        this.protocolType = mProtocolType;
        this.serverUrl = _serverUrl;
        this.fileUrl = _fileUrl;
        this.arrImgFilePath = arrImgFilePath;
        this.jsonparams = _jsonparams;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        // The network-failure object from getFailJson has a body like a server reply's, so it
        // reaches onTaskError.
        if (result != null) {
            try {

                Log.d("TEST", "result :" + result);

                /**
                 * Body Info.
                 */
                Log.d("TEST", "======================13");
                // The reply must hold a "body" object with "result" and "message" strings; if any
                // is missing, JSONException is caught and no listener is called.
                JSONObject body = result.getJSONObject("body");
                /** @Description RESULT - 통신 요청 결과값 */
                String strResult = body.getString("result");
                /** @Description Description - 통신 요청시 그 사유가 적혀오는 곳 */
                String description = body.getString("message");
                showLog(protocolType, body, strResult);
                // Adds the protocol type to the body so the listener can tell which request
                // answered.
                body.put(Const.PROTOCOL_TYPE, protocolType);


                Log.d("TEST", "======================14");
                // Only the string "200" counts as success; any other value, including
                // "FAIL_NETWORK", goes to onTaskError.
                if (strResult.equals("200")) {
                    if (doneTaskListener != null) {
                        doneTaskListener.onTaskComplete(body);
                    }
                } else {
                    if (context != null) {
                        if (doneTaskListener != null) {
                            doneTaskListener.onTaskError(body);
                        }
                    }
                }

            } catch (JSONException e) {
                Log.d("TEST", "======================15");
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    private JSONObject httpRequestSender() {
        /**
         * @Description : 멤버변수 선언
         * @Description url  - 웹 프로토콜 전달 위치 URL
         */
        String url = serverUrl + protocolType;
        JSONObject temp;

        Log.d("TEST", "url : " + url);
        // Offline, the request is not sent; a toast is posted to the UI thread and the failure
        // object below is returned.
        if (ConnectInternet.isConnect(context)) {
            temp = HttpConnect.callHttp(url, fileUrl, arrImgFilePath, jsonparams);
            if (temp != null)
                return temp;
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (context != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                showConnectConfirmPopup();
                            }
                        });
                    }
                }
            }).start();
        }
        // Reached when offline or when callHttp returned null, so the listener always gets a
        // result.
        temp = getFailJson();
        return temp;
    }

    /**
     * Built in the "body" form of a server reply.
     */
    private JSONObject getFailJson() {
        JSONObject temp = new JSONObject();

        try {
            temp.put(Const.PROTOCOL_TYPE, protocolType);
            // Mirrors a server reply so onPostExecute handles it the same way: result
            // "FAIL_NETWORK", message "NETWORK_ERROR".
            temp.put("body", new JSONObject().put("result", "FAIL_NETWORK").put("message", "NETWORK_ERROR"));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return temp;
    }

    /**
     * @Description 네트워크 상태 확인 토스트를 보여준다.
     */
    private void showConnectConfirmPopup() {

        Toast.makeText(context, "네트워크 상태를 확인하세요!", Toast.LENGTH_SHORT).show();
    }

    private void showLog(String protocolType, JSONObject bodyParam, String strResult) {
        String pType = "";

        // Keeps only the last "/"-separated token, so a protocol type like "api/user/profile" is
        // logged as "profile".
        StringTokenizer st = new StringTokenizer(protocolType, "/");
        while (st.hasMoreTokens()) {
            pType = st.nextToken();
        }

        if (strResult.equals("200")) {
            Log.d("TEST","[RECEIVE : " + pType + "] ==============");
            Log.d("TEST","" + bodyParam);
        } else {
            Log.e("TEST","[RECEIVE : " + pType + "] ==============");
            Log.e("TEST","" + bodyParam);
        }
    }
}
