/*
 * Shows a page in a WebView and lets the user share it. init reads linkurl and linktype from the
 * intent. It hides the share button for "img" and keeps emoseq and message only for "priview".
 * Sharing with an emoSeq requests EMO_0070 and builds a share popup from the answer, using message
 * as the link. Otherwise CLink.checkLink receives the shown address at 100 by 100.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CLink;
import com.cydetra.snsemo.util.Utill;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteActivityPreView extends Activity implements View.OnClickListener, DoneTaskListener{

	public Activity mActivity;
	private WebView WebView01;
	private String emoSeq = "";
	private String message = "";
	private String mResultUrl = "";
	private String mLinkUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utill.getInstance(WriteActivityPreView.this).setGoogleAnalytics(WriteActivityPreView.this , "WritePreView");
		setContentView(R.layout.activity_write_preview);
		
		mActivity = this;
		init();
	}

	private void init() {

		// getExtras() is read without a check, so the activity must be started with extras holding
		// linkurl and linktype.
		String linkurl = getIntent().getExtras().getString("linkurl");
		mLinkUrl = linkurl;
		
		String linktype = getIntent().getExtras().getString("linktype");
	
		
		// Only "priview" carries emoseq and message. With any other type emoSeq stays empty,
		// and sharing goes through CLink.checkLink with the shown page's address.
		if(linktype.equals("priview")){
				emoSeq = getIntent().getExtras().getString("emoseq");
				message = getIntent().getExtras().getString("message");
		}
			
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		Button btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		
		if(linktype.equals("img")){
			btn_share.setVisibility(View.GONE);
		}
		
		//웹뷰
		WebView01 = (WebView) findViewById(R.id.webview_img);
		
		WebSettings webSettings = WebView01.getSettings();

	    // Caching is off, so the page is fetched fresh on every load.
	    webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
	    webSettings.setJavaScriptEnabled(true);

		// links open in an external browser
		WebView01.setWebViewClient(new WebViewClient(){
	        public boolean shouldOverrideUrlLoading( WebView view, String url )
	        {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	             intent.setData(Uri.parse(url));
	            startActivity(intent);
	            // Returning true stops the WebView from loading the URL itself, so every
	            // navigation after the first loadUrl is handed to another app.
	            return true;
	     }});
	    WebView01.loadUrl(linkurl);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			mActivity.finish();
			break;

		case R.id.btn_share:

			if(!emoSeq.equals("")){
				// message is stored so the EMO_0070 answer uses it as the shared link instead of
				// the returned short URL.
				mResultUrl = message;
				Protocol.getInstance(mActivity).req_EMO_0070(mActivity, emoSeq);
			}else{
				
				String imgUrl = "";
				String linkUrl = mLinkUrl;
				
				CLink.checkLink(mActivity , imgUrl , linkUrl , message , "" , 100 , 100);
			}
			
			break;

		}
	}
	
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		String protocolType = result.getString(Const.PROTOCOL_TYPE);
		
		if (Const.PROTOCOL_EMO_0070.equals(protocolType)) //이미지 불러오기
		{
			
			JSONObject data = result.getJSONObject("data");
			
			String emoseq = data.getString("emoseq");
			String title = data.getString("title");
			String contents = data.getString("contents");
			String linkUrl = data.getString("surl");
			String imgUrl = data.getString("imgurl");
			String imgurl_width = data.getString("imgurl_width");
			String imgurl_height = data.getString("imgurl_height");
			// Dimensions default to 100, and a width of "0" skips parsing. Any parse failure ends
			// at 100 by 100: width "300" with height "x" sets 300, then the catch restores 100
			// while height keeps 100.
			int imgWidth = 100;
			int imgHeight = 100;
			if(!imgurl_width.equals("0")){
				
				try {
					imgWidth = Integer.parseInt(imgurl_width);
					imgHeight = Integer.parseInt(imgurl_height);
				}catch (Exception e) {
					imgWidth = 100;
				}
			}
			
			// A non-empty mResultUrl wins; otherwise the returned surl is appended to the
			// short-link base.
			if(!mResultUrl.equals(""))
				linkUrl = mResultUrl;
			else
				linkUrl = "http://shortlink.example/"+linkUrl;
			
			// A parsed width of 0, e.g. from "00", is reset to 100 by 100.
			if(imgWidth == 0){
				imgWidth = 100;
				imgHeight = 100;
			}
			
			CLink.showPopupLink(mActivity , imgUrl , linkUrl , title , contents, imgWidth , imgHeight );
		}
		
	}
	
	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		
		String protocolType = result.getString(Const.PROTOCOL_TYPE);
		
	}
}
