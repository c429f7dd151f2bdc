/*
 * Lets the user compose a post (title, description, optional URL and text overlay) around one of
 * four image sources chosen by the intent's "type" extra, then submits it to the server. init()
 * reads the extras, picks mType and shows only the widgets that source needs. The gallery flow
 * comes back through onResume, where Const.isUpdate and the static Const selection lists carry the
 * picked paths back. Server replies are handled in onTaskComplete or onTaskError, branched on the
 * protocol type. A successful save (EMO_0030 or EMO_0040) copies the returned short URL to the
 * clipboard and requests EMO_0070; that reply opens the link through CLink and finishes the
 * activity.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.adapter.ImageAttachAdapter;
import com.cydetra.snsemo.gallery_new.GalleryActivity;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.CFile;
import com.cydetra.snsemo.util.CLink;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.ImageLoader;
import com.cydetra.snsemo.util.ImageLoader_new;
import com.cydetra.snsemo.util.ImageMagicKControl;
import com.cydetra.snsemo.util.KeyboardController;
import com.cydetra.snsemo.util.Utill;
import com.cydetra.snsemo.view.HorizontalListView;
import com.rarepebble.colorpicker.ColorPickerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * init() registers it as the click listener for every tappable view, so onClick dispatches on view
 * id; as a DoneTaskListener it also receives the server replies.
 */
public class WriteActivity extends Activity implements View.OnClickListener, DoneTaskListener{

	/**
	 * Holds this same activity; it is set in onCreate before init() so that helpers and handlers
	 * can use it.
	 */
	public Activity			mActivity;
	
	/**
	 * The four image sources. mType picks one in init(), and it then decides which widgets are
	 * visible, what checkOKBtn requires and which request the OK button sends.
	 */
	private final int		TYPE_NORMAL_IMG = 1;
	private final int		TYPE_MY_IMG		= 2;
	private final int		TYPE_MY_GIF		= 3;
	private final int		TYPE_URL		= 4;
	/**
	 * Stays TYPE_NORMAL_IMG when the "type" extra matches none of the four known strings.
	 */
	private int				mType			= TYPE_NORMAL_IMG;
	
	private EditText 		edit_title 		= null;
	private EditText 		edit_desc 		= null;
	private EditText 		edit_url		= null;
	private EditText 		edit_overlay	= null;
	private ImageView 		img_MyImgView	;
	private ImageView 		img_check_gif_1 ;
	private ImageView 		img_check_gif_2 ;
	private ImageView 		img_check_overlay ;
	private ImageView 		img_check_overtext_1 ;
	private ImageView 		img_check_overtext_2 ;
	private ImageView 		img_check_overtext_3 ;
	private ImageView 		img_overtext_color ;
	private ImageView 		img_overtext_color_bg ;
	private RelativeLayout 	lay_overlay_view ;
	
	private LinearLayout 	lay_btn_OK ;
	private ImageView 		img_check_share_1 ;
	/**
	 * Short URL from the last successful save reply; when it is non-empty it replaces the link
	 * built from the EMO_0070 reply.
	 */
	private String 			mResultUrl = "";
	
	/**
	 * Image sequence from the "imgseq" extra; the EMO_0020 reply overwrites it, and EMO_0030 sends
	 * it back.
	 */
	private String 			mImgseq;
	private String 			mImgurl;
	private WebView 		webView_img ;
	
	private RelativeLayout	lay_img_main;
		
	/**
	 * Image sources listed by an EMO_0050 reply that had no usable image; they are passed on to
	 * WriteUrlSelectActivity.
	 */
	private ArrayList<String> arrUrlImg;
	/**
	 * rgba() strings sent with every save request; init() and the color picker set them.
	 */
	private String strArgbColor, strArgbBGcolor;
	/**
	 * Starting colors for the two picker dialogs, updated whenever the user confirms a choice.
	 */
	private int argbBGcolor = 0x99dddddd;
	private int argbColor = 0xff555555;
	
	/**
	 * Set when the URL field loses focus, so that an EMO_0050 reply with no images shows the retry
	 * dialog only on that path and not after the timed check.
	 */
	private boolean isFocusOutCheck = false;
	/**
	 * True only after an EMO_0050 reply reported a usable image, or after onResume took an image
	 * chosen on the URL select screen. The URL branch of the OK button refuses to submit until
	 * then.
	 */
	private boolean isUrlImgOK = false;
		
	/** 갤러리 이미지 사용 영역 (Start)                   */
	/*********************************************/
	private HorizontalListView			mLvAttachImg;
	private ImageAttachAdapter			mAttachAdapter;
	/**
	 * Kept parallel to Const.arrSelectNum and Const.arrSelectPath: the delete listener removes the
	 * same index from all four lists, so their orders must stay aligned. The path list may end
	 * with an empty string, which the adapter treats as the add-more tile.
	 */
	private ArrayList<Integer> 			mCheckedImgList;
	private ArrayList<String> 			mCheckedImgPathList;
	private ImageLoader 				mImageLoader = null;
	/*********************************************/
	/** 갤러리 이미지 사용 영역 (End)                   */
	
	// 키보드 닫기
	public Handler mHandlerKeyboard = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message closes the keyboard opened for the title field.
			KeyboardController.getInstance(mActivity).closeKeyboard(edit_title);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utill.getInstance( WriteActivity.this ).setGoogleAnalytics( WriteActivity.this, "Write" );
		setContentView(R.layout.activity_write);
		this.mActivity = this;
		mImageLoader = new ImageLoader( mActivity );
		
		// Must run before any sizing, because setMyImgLayout scales images to device_width.
		getDeviceWH( mActivity );
		
		Const.copyright = "";
		Const.outerUrl = "";
		
		init();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Recomputes device_width on every resume, so later sizing follows the current display.
		getDeviceWH( mActivity );
	}

	private void init(){
		
		// The selection lives in static Const fields shared with the gallery screen, so it is
		// reset for each new write screen.
		Const.strSelectPath = "";
		Const.arrSelectNum.clear();
		Const.arrSelectPath.clear();
		
		mCheckedImgList = new ArrayList<Integer>();
		mCheckedImgPathList = new ArrayList<String>();
		mLvAttachImg = (HorizontalListView) findViewById(R.id.lv_image);
		
		arrUrlImg = new ArrayList<String>();
		
		// Defaults sent to the server if the user never opens the color picker.
		strArgbBGcolor = "rgba(221, 221, 221, 0.4)";
		strArgbColor = "rgba(85, 85, 85, 1.0)";

		mImgseq = getIntent().getExtras().getString("imgseq");
		String type = getIntent().getExtras().getString("type");
		String linkurltext = getIntent().getExtras().getString("linkurltext");
		String linkurlimg = getIntent().getExtras().getString("linkurlimg");

		// Maps the type extra to mType; for example "mygif" gives TYPE_MY_GIF, which shows the GIF
		// options and the add-GIF button.
		if (type.equals("img")) {
			mType = TYPE_NORMAL_IMG;
		} else if (type.equals("mygif")) {
			mType = TYPE_MY_GIF;
		} else if (type.equals("myimg")) {
			mType = TYPE_MY_IMG;
		} else if (type.equals("url")) {
			mType = TYPE_URL;
		}

		ImageView imgViewLayout = (ImageView) findViewById(R.id.img_selectphoto_btn);
		webView_img = (WebView) findViewById(R.id.webview_img);
		lay_img_main = (RelativeLayout) findViewById(R.id.lay_img_main);

		lay_btn_OK = (LinearLayout) findViewById(R.id.lay_btn_ok);
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_desc = (EditText) findViewById(R.id.edit_desc);
		edit_url = (EditText) findViewById(R.id.edit_url);
		edit_overlay = (EditText) findViewById(R.id.edit_overlay);

		img_MyImgView = (ImageView) findViewById(R.id.img_my_imgview);
		img_check_gif_1 = (ImageView) findViewById(R.id.id_gif_check_1);
		img_check_gif_2 = (ImageView) findViewById(R.id.id_gif_check_2);
		
		img_check_share_1 = (ImageView) findViewById(R.id.id_share_check_1);
		img_check_overlay = (ImageView) findViewById(R.id.id_overlay_check);
		img_check_overtext_1 = (ImageView) findViewById(R.id.id_overtext_check_1);
		img_check_overtext_2 = (ImageView) findViewById(R.id.id_overtext_check_2);
		img_check_overtext_3 = (ImageView) findViewById(R.id.id_overtext_check_3);
		
		img_overtext_color = (ImageView) findViewById(R.id.id_overtext_color);
		img_overtext_color_bg = (ImageView) findViewById(R.id.id_overtext_color_bg);
		lay_overlay_view = (RelativeLayout) findViewById(R.id.lay_overlay_view);

		imgViewLayout.setOnClickListener(this);
		img_MyImgView.setOnClickListener(this);
		lay_btn_OK.setOnClickListener(this);
		img_overtext_color.setOnClickListener(this);
		img_overtext_color_bg.setOnClickListener(this);
		
		img_check_gif_1.setOnClickListener(this);
		img_check_gif_2.setOnClickListener(this);
		img_check_share_1.setOnClickListener(this);
		img_check_overlay.setOnClickListener(this);
		img_check_overtext_1.setOnClickListener(this);
		img_check_overtext_2.setOnClickListener(this);
		img_check_overtext_3.setOnClickListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.lay_gif_btn_1).setOnClickListener(this);
		findViewById(R.id.lay_gif_btn_2).setOnClickListener(this);
		findViewById(R.id.lay_share_btn_1).setOnClickListener(this);
		findViewById(R.id.lay_share_btn_2).setOnClickListener(this);
		findViewById(R.id.lay_overlay_btn).setOnClickListener(this);
		findViewById(R.id.lay_overtext_btn_1).setOnClickListener(this);
		findViewById(R.id.lay_overtext_btn_2).setOnClickListener(this);
		findViewById(R.id.lay_overtext_btn_3).setOnClickListener(this);
		
		// Every optional section starts hidden; the mType branches below reveal what each source
		// uses.
		findViewById(R.id.lay_link_url).setVisibility(View.GONE); // 레이아웃 숨김
		findViewById(R.id.lay_gif_type).setVisibility(View.GONE); // 레이아웃 숨김 @@ gif 공유시에만 나타난다.
		findViewById(R.id.lay_share_type).setVisibility(View.GONE); // 레이아웃 숨김
		findViewById(R.id.lay_overlay_text).setVisibility(View.GONE); // 레이아웃 숨김
		findViewById(R.id.lay_overlay_color).setVisibility(View.GONE); // 레이아웃 숨김
		lay_overlay_view.setVisibility(View.GONE);
		webView_img.setVisibility(View.GONE); // 웹뷰 숨김
		imgViewLayout.setVisibility(View.GONE); // 이미지 추가 버튼 레이아웃 숨김.
		img_MyImgView.setVisibility(View.GONE); // 이미지 뷰 영역 숨김.
		
		// Default choices are the first GIF option ("S" in the request) and overlay text at the
		// top ("T").
		img_check_gif_1.setSelected(true);
		img_check_overtext_1.setSelected(true);
		
		// With a plain WebViewClient, navigation stays inside this WebView.
		webView_img.setWebViewClient(new WebViewClient()); // 새창 띄우는 현상방지
		webView_img.getSettings().setJavaScriptEnabled(true); //On/Off 설정
		webView_img.setVerticalScrollBarEnabled(false);
		webView_img.setHorizontalScrollBarEnabled(false);

		// A shared local image arrives as a link whose file path is cut from its first "/storage",
		// and that forces TYPE_MY_IMG whatever the type extra said. If "/storage" is absent,
		// indexOf returns -1, substring throws, and the catch leaves both mType and the path
		// unchanged. Only links starting with "file" are previewed.
		if (!linkurlimg.equals("")){ // 이미지 url 받은경우..
			try {
				int num2 = linkurlimg.indexOf("/storage"); // 문자열추출
				Const.strSelectPath = linkurlimg.substring(num2); // 파일 path

				mType = TYPE_MY_IMG;
				
				if (linkurlimg.startsWith("file")){ // file://
					showWebViewImgUrl_linkimg(linkurlimg);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Each branch shows the widgets its source needs. The share option appears only when a
		// "duserseq" preference is stored, which matches the guest check in onClick.
		if ( mType == TYPE_NORMAL_IMG ){
			webView_img.setVisibility(View.VISIBLE); // 웹뷰 보여줌
			mImgseq = getIntent().getExtras().getString("imgseq");
			
			// An empty imgseq skips the fetch and leaves the WebView blank.
			if (!mImgseq.equals("")){
				CDialog.showLoading( mActivity );
				Protocol.getInstance(mActivity).req_EMO_0020(mActivity, mImgseq); // 이미지 불러오기..
			}

		}	
		else if ( mType == TYPE_MY_GIF ) {
			imgViewLayout.setVisibility(View.VISIBLE); // 이미지 추가 버튼 레이아웃 보여줌.
			imgViewLayout.setImageResource(R.drawable.btn_add_gif);
			findViewById(R.id.lay_gif_type).setVisibility(View.VISIBLE); // 레이아웃 보여줌 @@ gif 공유시에만 나타난다.
			String dUserSeq = Utill.getInstance(mActivity).getSharedPreferences("duserseq");
			if (dUserSeq == null || dUserSeq.equals("")) {
			} else {
				findViewById(R.id.lay_share_type).setVisibility(View.VISIBLE); // 레이아웃 보여줌
			}
			img_MyImgView.setVisibility(View.VISIBLE); // 이미지 뷰 영역 보여줌.
		}
		else if ( mType == TYPE_MY_IMG ) {
			imgViewLayout.setVisibility(View.VISIBLE); // 이미지 추가 버튼 레이아웃 보여줌.
			imgViewLayout.setImageResource(R.drawable.btn_add_photo);
			img_MyImgView.setVisibility(View.VISIBLE); // 이미지 뷰 영역 보여줌.
			String dUserSeq = Utill.getInstance(mActivity).getSharedPreferences("duserseq");
			if (dUserSeq == null || dUserSeq.equals("")) {
			} else {
				findViewById(R.id.lay_share_type).setVisibility(View.VISIBLE); // 레이아웃 보여줌
			}
		}
		else if ( mType == TYPE_URL ) {
			
			webView_img.setVisibility(View.VISIBLE); // 웹뷰 보여줌
			findViewById(R.id.lay_link_url).setVisibility(View.VISIBLE); // 레이아웃 보여줌
			imgViewLayout.setVisibility(View.VISIBLE);
			imgViewLayout.setImageResource(R.drawable.btn_add_photo_grey);

			
			String dUserSeq = Utill.getInstance(mActivity).getSharedPreferences("duserseq");
			if (dUserSeq == null || dUserSeq.equals("")) {
			} else {
				findViewById(R.id.lay_share_type).setVisibility(View.VISIBLE); // 레이아웃 보여줌
			}
			
			try {
				if (linkurltext.length() > 0){
					int num = linkurltext.indexOf("http"); // url 문자열 추출
					linkurltext = linkurltext.substring(num);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Previews the shared URL directly, then schedules an EMO_0050 lookup about one second
			// later through checkWebView.
			showWebViewImgUrl_emo( linkurltext, "", "" );
			edit_url.setText(linkurltext);
			checkWebView(); // 입력된 URL 조회 예약
		}
		
		// Losing focus validates at once: it sends EMO_0050 with the encoded URL and sets
		// isFocusOutCheck, so a reply with no image shows the retry dialog.
		edit_url.setOnFocusChangeListener(new View.OnFocusChangeListener() { // 바깥쪽 클릭시...

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( !hasFocus ) {
					/** UI 처리 **/
					Log.d("TEST","====================== Focus Out !! ");
						
					checkOKBtn();
					isFocusOutCheck = true;
					String strUrl = edit_url.getText().toString();
					resultUrl = getUrlEncodedString(strUrl);
					Protocol.getInstance(mActivity).req_EMO_0050(mActivity, resultUrl);
				}
			}
			
		});

		// Both text watchers only recolor the OK button; they send no request.
		edit_url.addTextChangedListener(new TextWatcher() { // 글씨변경

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkOKBtn();
			}

			@Override
			public void afterTextChanged(Editable s) {}

		});
		
		edit_desc.addTextChangedListener(new TextWatcher() { // 글씨변경

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkOKBtn();
			}

			@Override
			public void afterTextChanged(Editable s) {}

		});

		// Shows the hint only while the overlay text is empty.
		edit_overlay.addTextChangedListener(new TextWatcher() {

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	        public void afterTextChanged(Editable s) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int cnt = edit_overlay.getText().length();
				if ( cnt == 0 ){
					String strHint = getString( R.string.str_write_overlay_6 );
					edit_overlay.setHint( strHint );
				} else {
					edit_overlay.setHint( "" );
				}
			}
	    });
	}
	
	/**
	 * Time of the latest schedule; the handler compares against it to drop stale messages.
	 */
	public long	preTime = System.currentTimeMillis();
	/**
	 * Debounce: each call restamps preTime and posts a message one second later, and only a
	 * message arriving more than 900 ms after the latest call does any work. For example, calls at
	 * 0 and 500 ms post messages at 1000 and 1500 ms; the first message sees only 500 ms elapsed
	 * and is ignored.
	 */
	private void checkWebView(){
		preTime = System.currentTimeMillis();
		mHandlerWebView.sendEmptyMessageDelayed(0, 1000);
	}
	
	private String resultUrl;
	private Handler mHandlerWebView = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long afterTime = System.currentTimeMillis(); 
			long secDiffTime = (afterTime - preTime);
			
			if ( secDiffTime > 900 ){
				preTime = System.currentTimeMillis();
				String strUrl = edit_url.getText().toString();

				if (strUrl.equals(""))
					return;
				if ( strUrl.length() <= 7 ) // http:// or www. 까지만 입력된 경우
					return;
				// A dot is the only completeness test: "abc.d" passes and "localhost" does not.
				boolean isCompleteUrl = strUrl.contains(".");
				
				if (isCompleteUrl) {
					resultUrl = getUrlEncodedString(strUrl);
					Protocol.getInstance(mActivity).req_EMO_0050(mActivity, resultUrl);
				}
			}
		}
		
	};
	
	/**
	 * Shows a local file link in the WebView without resizing the layout; this variant uses
	 * loadDataWithBaseURL, while the _emo variant uses loadData.
	 */
	private void showWebViewImgUrl_linkimg(String imgUrl){ // LINK 이미지 URL.
		if (imgUrl == null || imgUrl.equals("") || imgUrl.length() <= 7 ) // http:// or www. 까지만 입력된 경우
			return;
		
		Log.d("TEST", "showWebViewImgUrl_linkimg : " + imgUrl);
		
		webView_img.setVisibility(View.VISIBLE); // 웹뷰 보여줌
		
		String html = "<html><body>" + "<Img src=\"" + escapeHtmlAttr(imgUrl) + "\" style=\"width:100%;max-height:100%;\" />" + "</body></html>";
		webView_img.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
	}
	
	/**
	 * Sizes the image box to the available width and the image's aspect ratio, then shows imgUrl
	 * as a full-width img tag. Dimensions come from img_OW and img_OH when given, otherwise from
	 * loading the bitmap, and any failure falls back to width 100. Example: a 1080 px screen at
	 * density 3 gives 1080 − 75 = 1005 px, and a 500×300 image then gets height 1005·300/500 =
	 * 603.
	 */
	private void showWebViewImgUrl_emo( String imgUrl, String img_OW, String img_OH ){ // 에모그리 선택 이미지와 url에서 찾은 이미지가 있다면 호출
		
		if (imgUrl == null || imgUrl.equals("") || imgUrl.length() <= 7 ) // http:// or www. 까지만 입력된 경우
			return;
			
		int result_height;
		int result_width;
		int width ;
		int height = 100;
		
		try {
			if (img_OW.equals("")){
				Bitmap bitmap = ImageLoader_new.getInstance().loadImage(mActivity, imgUrl);
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			} else {
				width = Integer.parseInt(img_OW);
				height = Integer.parseInt(img_OH);
			}
	    } catch(Exception e) {
	    	// height keeps its earlier value here: 100 from its initialisation, or whatever was
	    	// parsed before the exception.
	    	width = 100;
	    }
			
		result_width = getDeviceWH2(mActivity);
		
		// Keeps the division below from running with a zero or negative width.
		if ( width <= 0 ){
			width = 100;
			height = 100;
		}

		result_height = (result_width * height) / width;
		if (result_height <= 0)
			result_height = 100;
		
		LinearLayout.LayoutParams	params2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		params2.height = result_height;
		params2.gravity = Gravity.CENTER_HORIZONTAL;
        lay_img_main.setLayoutParams( params2 );
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		params.width = result_width;
		params.height = result_height;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		webView_img.setLayoutParams(params);

		// The URL is escaped, so a quote or an angle bracket in it cannot end the src attribute
		// early.
		String html = "<html><body>" + "<Img src=\"" + escapeHtmlAttr(imgUrl) + "\" style=\"width:100%;max-height:100%;\" />" + "</body></html>";
		webView_img.loadData( html, "text/html", "utf-8");
	}
	
	/**
	 * Replaces the four characters that matter inside a double-quoted HTML attribute; for example
	 * a"b<c becomes a&quot;b&lt;c. Single quotes pass through unchanged.
	 */
	private static String escapeHtmlAttr(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Only recolors the OK button, green when ready and grey when not; it does not disable it, so
	 * onClick repeats the checks. URL posts need both a URL and a description; all other types
	 * need only the description.
	 */
	private void checkOKBtn(){
		String strUrl = edit_url.getText().toString();
		String strDesc = edit_desc.getText().toString();
		
		if ( mType == TYPE_URL ){
			if ( strUrl.length() > 0 && strDesc.length() > 0){
				lay_btn_OK.setBackgroundColor( Color.parseColor("#00aa00") );
			} else {
				lay_btn_OK.setBackgroundColor( Color.parseColor("#777777") );
			}
		} else {
			if ( strDesc.length() > 0){
				lay_btn_OK.setBackgroundColor( Color.parseColor("#00aa00") );
			} else {
				lay_btn_OK.setBackgroundColor( Color.parseColor("#777777") );
			}
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Both values are set after a choice on the URL select screen, and onCreate clears them,
		// so this runs only when coming back from that flow.
		if ( !Const.copyright.equals("") && !Const.outerUrl.equals("")){
			webView_img.setVisibility(View.VISIBLE);
			showWebViewImgUrl_emo( Const.outerUrl, "", "" ); // LINK 선택한 후 
			isUrlImgOK = true;
		}
		// The message is queued, so gallery handling runs 100 ms later, after the rest of the
		// resume work.
		mHandlerIMG.sendEmptyMessageDelayed(0, 100);
	}
	
	Handler mHandlerIMG = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setGalleryData();
		}
		
	};
	
	private void setGalleryData(){

		// isUpdate is set just before the gallery opens, so this runs once per return and is
		// cleared at the end.
		if ( Const.isUpdate ){
			CDialog.showLoading(mActivity);
			
			// A single image arrives as Const.strSelectPath; GIF picks arrive as the index and
			// path lists.
			if ( mType == TYPE_MY_IMG ){ // 내 갤러리 보기.

				setMyImgLayout( Const.strSelectPath );
				CDialog.hideLoading();
				
			} else if ( mType == TYPE_MY_GIF ) {
				
				// Copies rather than aliases the Const lists, because the delete listener removes
				// the same index from both the local and the Const lists.
				ArrayList<Integer> checkedImgList = new ArrayList<Integer>();
				ArrayList<String> checkedImgPathList = new ArrayList<String>();
				
				for (int i = 0; i < Const.arrSelectNum.size(); i++) {
					checkedImgList.add(Const.arrSelectNum.get(i));
				}

				for (int i = 0; i < Const.arrSelectPath.size(); i++) {
					checkedImgPathList.add(Const.arrSelectPath.get(i));
				}

				mCheckedImgList = checkedImgList;
				mCheckedImgPathList = checkedImgPathList;
				
				// mHandler builds the thumbnails and the adapter; the loading dialog shown above
				// stays up until it finishes.
				mHandler.sendEmptyMessageDelayed(0, 100);
				mLvAttachImg.setVisibility(View.VISIBLE);
				
				// The first picked image becomes the large preview.
				if (mCheckedImgPathList.size() > 0) {
					setMyImgLayout( mCheckedImgPathList.get(0) );
					img_MyImgView.setVisibility(View.VISIBLE); // 이미지 뷰 영역 보여줌
				} else {
					img_MyImgView.setVisibility(View.GONE); // 이미지 뷰 영역 숨김
				}
			}
			
			Const.isUpdate = false;
		}
	}
	
	/**
	 * Decodes strPath and saves a copy named with the current minute, second and millisecond. It
	 * then sizes the image area to device_width and the bitmap's aspect ratio and loads the saved
	 * copy. Example: device_width 975 and a 1200×900 bitmap give height 975·900/1200 = 731. A
	 * failed decode only hides the loading dialog.
	 */
	private void setMyImgLayout(String strPath){
		
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("mmssSSS", Locale.US);
		Bitmap bitmap;
		
		bitmap = CFile.SafeDecodeBitmapFile( strPath );
		if (bitmap == null) { // 에러 처리..
			CDialog.hideLoading();
		} else {
			
			int iWidth = bitmap.getWidth();
			int iHeight = bitmap.getHeight();
			
			String sDate = dateFormat.format(date);

			if (bitmap != null) {
				String path = CFile.saveBitmap(bitmap, "rotateImg_" + sDate);
				
				// Keeps the height calculation from dividing by zero.
				if ( iWidth <= 0 ){
					iWidth = 100;
					iHeight = 100;
				}
				int height = (device_width * iHeight) / iWidth;
				if (height <= 0)
					height = 100;
				
				LinearLayout.LayoutParams	params2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
				params2.height = height;
				params2.gravity = Gravity.CENTER_HORIZONTAL;
		        lay_img_main.setLayoutParams( params2 );
		        
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.width = device_width;
				params.height = height;
				params.topMargin = Utill.dp2px( mActivity, 8 );
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				img_MyImgView.setLayoutParams(params);
				// 이미지 로딩 결과를 출력함
				mImageLoader.DisplayImage("file://" + path, img_MyImgView, Utill.dp2px( mActivity, 350 ), 0 );
			}
		}
	}
	
	/**
	 * Builds the strip adapter over mCheckedImgPathList. Tapping an entry with an empty path, the
	 * trailing placeholder, opens the gallery to add more.
	 */
	private void setImageAdater(){
		
		mAttachAdapter = new ImageAttachAdapter( mActivity, mCheckedImgPathList, mImageLoader );
		mAttachAdapter.setOnImageListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageAttachAdapter.ImageAttachData tagData = (ImageAttachAdapter.ImageAttachData) v.getTag();
				if (tagData != null) {
					if (TextUtils.isEmpty(tagData.getImgPath())) {
						moveGallery();
					} else {
						String[] images = new String[mCheckedImgPathList.size()];
						for (int i = 0; i < mCheckedImgPathList.size(); i++) {
							if (!TextUtils.isEmpty(mCheckedImgPathList.get(i))) {
								images[i] = mCheckedImgPathList.get(i);

							} else {
								images[i] = "";
							}
						}
					}
				}
			}
		});
		
		// Delete handling removes the tapped index from all four parallel lists. If no placeholder
		// remains, one is added again; if only the placeholder is left, delPhotoFile clears the
		// whole selection. The preview is redrawn only when the first image was removed.
		mAttachAdapter.setOnImageDeleteListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageAttachAdapter.ImageAttachData tagData = (ImageAttachAdapter.ImageAttachData) v.getTag();
				
				int posi = tagData.getPosition();
				
				if (tagData != null) {
					mCheckedImgList.remove(posi);
					mCheckedImgPathList.remove(posi);
					Const.arrSelectPath.remove(posi);
					Const.arrSelectNum.remove(posi);
					
					if (!isCheckEmptyImage()) {
						mCheckedImgPathList.add("");
					}
					if (mCheckedImgPathList.size() == 1) {
						delPhotoFile();
					}

					mAttachAdapter.notifyDataSetChanged();
					
					if ( mCheckedImgPathList.size() > 0){
						if ( posi == 0 ){
							setMyImgLayout( mCheckedImgPathList.get(0) );
							img_MyImgView.setVisibility(View.VISIBLE); // 이미지 뷰 영역 보여줌
						}
					} else {
						img_MyImgView.setVisibility(View.GONE); // 이미지 뷰 영역 숨김
					}
				}
			}
		});
		
		// 결과를 출력
		mLvAttachImg.setAdapter(mAttachAdapter);
		
	}
	
	/**
	 * Hides the strip and empties both the Const selection and the local lists, leaving no
	 * placeholder behind.
	 */
	public void delPhotoFile() {
		mLvAttachImg.setVisibility(View.GONE);
		
		Const.arrSelectNum.clear();
		Const.arrSelectPath.clear();
		
		mCheckedImgList.clear();
		mCheckedImgPathList.clear();
		
		lay_img_main.setVisibility(View.VISIBLE);
		
		// No adapter exists yet when nothing was ever picked.
		if (mAttachAdapter != null)
			mAttachAdapter.notifyDataSetChanged();
	}

	/**
	 * True when any entry is empty, meaning a placeholder is already present.
	 */
	private boolean isCheckEmptyImage() {
		
		boolean isReturn = false;
		
		for (int i = 0; i < mCheckedImgPathList.size(); i++) {
			if (TextUtils.isEmpty(mCheckedImgPathList.get(i))) {
				isReturn = true;
				break;
			}
		}
		return isReturn;
	}
	
	/**
	 * After a further 500 ms on the main looper, replaces every selected path with a thumbnail
	 * path and drops those that fail. It then appends an empty placeholder while there are fewer
	 * than 20 entries and indices remain; with no indices it clears everything instead. Last, it
	 * rebuilds the adapter and hides the loading dialog that setGalleryData showed.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Date date = new Date();
					SimpleDateFormat dateFormat = new SimpleDateFormat("mmssSSS", Locale.US);

					String[] imgFiles = new String[mCheckedImgPathList.size()];

					for (int i = 0; i < mCheckedImgPathList.size(); i++) {
						imgFiles[i] = mCheckedImgPathList.get(i);
					}

					// A new list is assigned, so the adapter built afterwards sees only thumbnail
					// paths.
					mCheckedImgPathList = new ArrayList<String>();
					if (imgFiles != null) {
						for (int i = 0; i < imgFiles.length; i++) {

							String path = ImageMagicKControl.makeThumbnail( imgFiles[i] );
							if ( path != null){
								mCheckedImgPathList.add(path);
							}

						}
					}

					// For example, 3 thumbnails become 4 entries, the last one empty.
					if (mCheckedImgPathList.size() < 20) {
						if (mCheckedImgList.size() != 0) {
							mCheckedImgPathList.add("");
						} else {
							delPhotoFile();
						}
					}

					// Adapter 연결
					setImageAdater();

					CDialog.hideLoading();
				}
			}, 500);
		}
	};
	
	/**
	 * Sets isUpdate so that setGalleryData picks up the result when the gallery returns.
	 */
	private void moveGallery() {
		Const.isUpdate = true;
		
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("type", "image");
		startActivity(intent);
	}
	
	int device_width = 0;
	/**
	 * Stores the display width minus 35 dp for setMyImgLayout.
	 */
	private void getDeviceWH( Activity context ){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		device_width = displayMetrics.widthPixels;
		device_width = device_width - Utill.dp2px( mActivity, 35 );
	}
	
	/**
	 * Display width minus 25 dp, read fresh on each call, used for WebView sizing.
	 */
	private int getDeviceWH2( Activity context ){
		DisplayMetrics displayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int d_width = displayMetrics.widthPixels;
		d_width = d_width - Utill.dp2px( mActivity, 25 );
		return d_width;
	}
	
	@Override
	public void onClick(View v) {
		String strUrl_ok = getString( R.string.str_write_3 ); // url
		String strUrlRe = getString( R.string.str_write_4 ); // 다시 넣어주세요.
		String strDesc_ok = getString(R.string.str_write_7);
		String strImgSelect = getString( R.string.str_write_5 ); // 이미지를 선택하세요.
		
		switch (v.getId()) {
		case R.id.btn_back: // 뒤로가기
			Utill.hideKeyboard( mActivity, edit_title );
			mActivity.finish();
			break;
		// Builds the request fields. The overlay flag is "Y" only with overlay text and the
		// overlay check on, and the position is T, C or B from the selected option (default T).
		// Share is "Y" only if it is checked and a "duserseq" preference exists.
		case R.id.lay_btn_ok:
			String strTitle = edit_title.getText().toString(); // 제목 설정
			String strDesc = edit_desc.getText().toString(); 
			String strUrl = edit_url.getText().toString(); // URL 주소 설정.
			String strShare = "N";
			String strOverlayText = edit_overlay.getText().toString(); // 오버레이 텍스트 설정.
			String strOverlay = "N";
			String strOverlayTextloc = "T";
			if ( !strOverlayText.equals("")){ // 오버레이 텍스트..
				
				if ( img_check_overlay.isSelected() ){
					strOverlay = "Y";
					
					if ( img_check_overtext_1.isSelected()	){
						strOverlayTextloc = "T";
					} 
					else if ( img_check_overtext_2.isSelected()	){
						strOverlayTextloc = "C";
					}
					else if ( img_check_overtext_3.isSelected()	){
						strOverlayTextloc = "B";
					}
					
				}
			}
			if ( img_check_share_1.isSelected() ){ // 공유 설정
				strShare = "Y";
			}
			
			String dUserSeq = Utill.getInstance(mActivity).getSharedPreferences("duserseq");
			if (dUserSeq == null || dUserSeq.equals("")) { // 게스트일때는 공유 하기가 안됨
				strShare = "N";
			} 

			// URL posts are checked in this order: URL present, at least 10 characters with a dot,
			// a confirmed image (isUrlImgOK), then a description. The first failure shows a dialog
			// and stops.
			if (mType == TYPE_URL) { // 제목 있고, URL이 유효할때만 확인하기..
				
				boolean isUrl = strUrl.contains(".");
				if (strUrl.length() < 1){ // URL이 입력 되지 않음
					Utill.createInflaterDialog(mActivity, strUrl_ok + "\n", edit_url).show();
					edit_url.requestFocus();
					
				} else if ( strUrl.length() < 10 || !isUrl){
					Utill.createInflaterDialog(mActivity, strUrlRe + "\n", edit_url).show();
					edit_url.requestFocus();
					
				} else {
					
					if (!isUrlImgOK){ // 유효한 이미지가 있는지 체크하기
						Utill.createInflaterDialog(mActivity, strUrlRe + "\n", edit_url).show();
						return;
					}
					
					if (strDesc.length() < 1){ // 내용이 전달 되지 않음
						Utill.createInflaterDialog(mActivity, strDesc_ok + "\n", edit_desc).show();
						return;
					}
					
					CDialog.showLoading(mActivity);
					strUrl = getUrlEncodedString(strUrl); // utf8 URL 인코딩 적용
					
					if ( !Const.copyright.equals("") && !Const.outerUrl.equals("")){
						strUrl = getUrlEncodedString(Const.outerUrl);
						String cotyp = getUrlEncodedString(Const.copyright);
						Protocol.getInstance(mActivity).req_EMO_0040(mActivity, strTitle, strDesc, strUrl, "", null, "", strShare, cotyp, strOverlay, strOverlayText, strOverlayTextloc, strArgbBGcolor, strArgbColor);
					} else {
						Protocol.getInstance(mActivity).req_EMO_0040(mActivity, strTitle, strDesc, strUrl, "", null, "", strShare, Const.copyright, strOverlay, strOverlayText, strOverlayTextloc, strArgbBGcolor, strArgbColor);
					}
				}
				
			} else if (mType == TYPE_NORMAL_IMG) { // 에모드리 이미지

				if (strDesc.length() < 1){ // 내용이 전달 되지 않음
					Utill.createInflaterDialog(mActivity, strDesc_ok + "\n", edit_desc).show();
					edit_desc.requestFocus();
					return;
				}
				
				CDialog.showLoading(mActivity);
				Protocol.getInstance(mActivity).req_EMO_0030(mActivity, strTitle, strDesc, mImgseq, strOverlay, strOverlayText, strOverlayTextloc, strArgbBGcolor, strArgbColor);
				
			} else if (mType == TYPE_MY_IMG) { // 내 이미지

				if (strDesc.length() < 1){ // 내용이 전달 되지 않음
					Utill.createInflaterDialog(mActivity, strDesc_ok + "\n", edit_desc).show();
					edit_desc.requestFocus();
					return;
				}
				
				// strSelectPath is set by the gallery or from a shared "/storage" link in init().
				if (Const.strSelectPath.equals("")){
					Utill.showDialogNormal(mActivity, strImgSelect + "\n").show();
					return;
				}
				CDialog.showLoading(mActivity);
				Protocol.getInstance(mActivity).req_EMO_0040(mActivity, strTitle, strDesc, strUrl, Const.strSelectPath, mCheckedImgPathList, "", strShare, "", strOverlay, strOverlayText, strOverlayTextloc, strArgbBGcolor, strArgbColor);
				
			} else if (mType == TYPE_MY_GIF) { // 내 GIF
				
				if (strDesc.length() < 1){ // 내용이 전달 되지 않음
					Utill.createInflaterDialog(mActivity, strDesc_ok + "\n", edit_desc).show();
					edit_desc.requestFocus();
					return;
				}
				
				// An empty thumbnail list means nothing was picked.
				if (mCheckedImgPathList == null || mCheckedImgPathList.size() <= 0) {
					Utill.showDialogNormal(mActivity, strImgSelect + "\n").show();
					return;
				}
				
				CDialog.showLoading(mActivity);
				
				// "S" is sent for the first GIF option and "B" when the second is selected.
				String gifType = "S";
				if ( img_check_gif_2.isSelected() ) {
					gifType = "B"; 
				}
				
				// A single GIF pick sends its original path with no thumbnail list; more picks
				// send Const.strSelectPath together with the thumbnail list.
				if (Const.arrSelectPath.size() == 1) {
					Protocol.getInstance(mActivity).req_EMO_0040(mActivity, strTitle, strDesc, strUrl, Const.arrSelectPath.get(0), null, gifType, strShare, "", strOverlay, strOverlayText, strOverlayTextloc, strArgbBGcolor, strArgbColor);
					
				} else {
					Protocol.getInstance(mActivity).req_EMO_0040(mActivity, strTitle, strDesc, strUrl, Const.strSelectPath, mCheckedImgPathList, gifType, strShare, "", strOverlay, strOverlayText, strOverlayTextloc, strArgbBGcolor, strArgbColor);
				}
				
			} 
			break;
			
		// The two GIF options behave as a radio pair, and so do the three overlay positions below.
		case R.id.lay_gif_btn_1 :
		case R.id.id_gif_check_1 :
			img_check_gif_1.setSelected(true);
			img_check_gif_2.setSelected(false);
			break;
			
		case R.id.lay_gif_btn_2 :
		case R.id.id_gif_check_2 :
			img_check_gif_1.setSelected(false);
			img_check_gif_2.setSelected(true);
			break;
			
		case R.id.lay_share_btn_1 :
		case R.id.id_share_check_1 :
			if (img_check_share_1.isSelected()){
				img_check_share_1.setSelected(false);
			} else {
				img_check_share_1.setSelected(true);
			}
			break;
			
		// Toggling the overlay shows or hides the text field, the color row and the preview
		// together.
		case R.id.lay_overlay_btn :
		case R.id.id_overlay_check :
			if (img_check_overlay.isSelected()){
				img_check_overlay.setSelected(false);
				findViewById(R.id.lay_overlay_text).setVisibility(View.GONE);
				findViewById(R.id.lay_overlay_color).setVisibility(View.GONE);
				lay_overlay_view.setVisibility(View.GONE); // 오버레이뷰 숨김
			} else {
				img_check_overlay.setSelected(true);
				findViewById(R.id.lay_overlay_text).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_overlay_color).setVisibility(View.VISIBLE);
				lay_overlay_view.setVisibility(View.VISIBLE); // 오버레이뷰 보여줌
			}
			break;
			
		case R.id.lay_overtext_btn_1 :
		case R.id.id_overtext_check_1 :
			img_check_overtext_1.setSelected(true);
			img_check_overtext_2.setSelected(false);
			img_check_overtext_3.setSelected(false);
			// 0, 1 and 2 place the preview at the top, middle and bottom, matching T, C and B in
			// the request.
			setOverlayTextLayout(0); // 위, 중간, 아래에 따라 위치 변경
			break;
			
		case R.id.lay_overtext_btn_2 :
		case R.id.id_overtext_check_2 :
			img_check_overtext_1.setSelected(false);
			img_check_overtext_2.setSelected(true);
			img_check_overtext_3.setSelected(false);
			setOverlayTextLayout(1);
			break;
			
		case R.id.lay_overtext_btn_3 :
		case R.id.id_overtext_check_3 :
			img_check_overtext_1.setSelected(false);
			img_check_overtext_2.setSelected(false);
			img_check_overtext_3.setSelected(true);
			setOverlayTextLayout(2);
			break;
			
		case R.id.id_overtext_color :
			
			// 1 edits the text color and 2 the background; the current int color seeds the picker.
			showColorPickerDialog( 1, argbColor );
			
			break;
			
		case R.id.id_overtext_color_bg :

			showColorPickerDialog( 2, argbBGcolor );
			
			break;
			
		// Sets isUpdate before opening the gallery, passing "profile" for a single image and
		// "image" for GIFs; other types do nothing here.
		case R.id.img_selectphoto_btn:
		case R.id.img_my_imgview:

			Const.isUpdate = true;
			
			if ( mType == TYPE_MY_IMG ) { // 내이미지
				Intent intent = new Intent(mActivity, GalleryActivity.class);
				intent.putExtra("type", "profile");
				mActivity.startActivity(intent);
				
			} else if ( mType == TYPE_MY_GIF ) { // 내 GIF
				
				Intent intent = new Intent(mActivity, GalleryActivity.class);
				intent.putExtra("type", "image");
				mActivity.startActivity(intent); 
				
			}
			break;
		}
	}
	
	/**
	 * Positions the overlay preview by top margin inside lay_img_main, using the current measured
	 * heights. Example: an image area of 600 px and an overlay of 100 px give 300 − 50 + 4 dp for
	 * the middle and 500 for the bottom. Before layout both heights are 0.
	 */
	private void setOverlayTextLayout(int num){ // 위, 중간, 아래에 따라 위치 변경
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT ); // width=match_parent, height=wrap_content
		
		params.leftMargin = Utill.dp2px( mActivity, 20 );
		params.rightMargin = Utill.dp2px( mActivity, 20 );
		
		if ( num == 0 ){
			params.topMargin = Utill.dp2px( mActivity, 8 );
		} else if ( num == 1 ){
			params.topMargin = (lay_img_main.getHeight()/2) - (lay_overlay_view.getHeight()/2) + Utill.dp2px( mActivity, 4 );
		} else if ( num == 2 ){
			params.topMargin = lay_img_main.getHeight() - lay_overlay_view.getHeight();
		}
		
		lay_overlay_view.setLayoutParams( params );
	}
	
	/**
	 * UTF-8 form encoding, so spaces become "+" and "/" becomes "%2F"; an empty string is returned
	 * if the charset is refused.
	 */
	private String getUrlEncodedString(String orginPasswd) {
	    String encodedPasswd = "";
		try {
			encodedPasswd = URLEncoder.encode( orginPasswd, "utf-8" );
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    return encodedPasswd;
	}
	
	/** 텍스트 복사 **/
	@SuppressWarnings("deprecation") private void txtCopy( String message ){
		// Uses the older android.text ClipboardManager, then shows a confirmation toast.
		String strCopy = getString( R.string.str_write_8 );
		ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		mClipboardManager.setText( message );
		CToast.showToast( mActivity, strCopy );
	}
	
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// Every reply hides the loading dialog first, whichever request it answers.
		String protocolType = result.getString(Const.PROTOCOL_TYPE);
		CDialog.hideLoading();

		// EMO_0050 reply: rtype "Y" shows the server's image rimg, and "I" previews the typed URL
		// itself.
		if (Const.PROTOCOL_EMO_0050.equals(protocolType)) { // 이미지 얻기
			
			JSONObject data = result.getJSONObject("data");
			String imgYN 	= data.getString("imgyn");
			String rImg 	= data.getString("rimg");
			String rType 	= data.getString("rtype");
			
			// Reset first, so a reply without an image always blocks the URL submit.
			isUrlImgOK = false;
			
			if (imgYN.equals("Y")) { // 유효한 이미지 존재시
				isUrlImgOK = true;
				webView_img.setVisibility(View.VISIBLE); // 웹뷰 보여줌
				
				if (rType.equals("Y")) { // 일단 일치하는 이미지가 있는 경우 자동 추천 이미지닷..
					showWebViewImgUrl_emo( rImg, "", "" );
					
				} else if (rType.equals("I")) { // 이미지 공유하기로 들어온 이미지..
					String strUrl = edit_url.getText().toString(); // 주소 받아오기
					showWebViewImgUrl_emo( strUrl, "", "" );
				}

			} else { // 유효한 이미지가 없는 경우

				// INVISIBLE keeps the WebView's space in the layout.
				webView_img.setVisibility(View.INVISIBLE); // 유효한 이미지가 없으므로 웹뷰 숨김

				// A missing or malformed imglist is swallowed and leaves the list empty.
				try {
					arrUrlImg.clear();
					JSONArray array = data.getJSONArray("imglist");

					for (int i = 0; i < array.length(); i++) {
						JSONObject itemData = array.getJSONObject(i);
						String imgSrc = itemData.getString("imgsrc");
						arrUrlImg.add(imgSrc);
					}
				} catch(Exception e) {
				}

				if (arrUrlImg.size() > 0) { // 이미지가 1개라도 있는경우 URL 선택 화면으로 이동
					
					Intent intent = new Intent(this, WriteUrlSelectActivity.class);
					intent.putStringArrayListExtra("arrUrlImg", arrUrlImg);
					intent.putExtra("title", resultUrl);
					startActivity(intent);
					Const.copyright = resultUrl;
					
				} else { // 유효한 URL이 입력 되지 않음..
					if (isFocusOutCheck) {
						String strUrlRe = getString(R.string.str_write_4); // 다시 넣어주세요.
						Utill.createInflaterDialog(mActivity, strUrlRe + "\n", edit_url).show();
					}
				}
			
				// Cleared only on this no-image path.
				isFocusOutCheck = false;
			}
		}
		
		if (Const.PROTOCOL_EMO_0020.equals(protocolType)) { // 이미지 얻기

			JSONObject data = result.getJSONObject("data");
			mImgseq = data.getString("imgseq");
			mImgurl = data.getString("imgurl");
			
			String imgW = data.getString("img_width");
			String imgH = data.getString("img_height");
			
			String share = data.getString("share");
			String copyright = data.getString("copyright");
			
			if (share.equals("Y")) {
				findViewById(R.id.lay_copyright).setVisibility(View.VISIBLE);
				TextView txtCopyright = (TextView) findViewById(R.id.txt_copyright);
				if (copyright != null && !copyright.equals("")) { // 해당 에모의 텍스트 카피라이트
					findViewById(R.id.lay_copyright_link).setVisibility(View.VISIBLE);
					txtCopyright.setText(copyright);
				}
			}
			
			webView_img.setVisibility(View.VISIBLE); // 웹뷰 보여줌
			showWebViewImgUrl_emo( mImgurl, imgW, imgH );
		}
		
		// Save reply: the short URL is copied and kept in mResultUrl, then EMO_0070 fetches the
		// details needed to show the link.
		if (Const.PROTOCOL_EMO_0030.equals(protocolType)) { // 이미지로 emo 등록하기

			JSONObject data = result.getJSONObject("data");
			String sUrl = data.getString("surl");
			String emoseq = data.getString("emoseq");
			String dt_title = data.getString("title");
			String dt_contents = data.getString("contents");
			
			mResultUrl = sUrl;
			txtCopy( sUrl ); // 클립보드로 전달하기
			
			Protocol.getInstance( mActivity ).req_EMO_0070(mActivity, emoseq); // 이미지 정보 가져오기 EMO_0070
		}
		
		if (Const.PROTOCOL_EMO_0070.equals(protocolType)) { // 링크 뷰에 보여주기

			JSONObject data = result.getJSONObject("data");
			String eSeq = data.getString("emoseq");
			String title = data.getString("title");
			String contents = data.getString("contents");
			String linkUrl = data.getString("surl");
			String imgUrl = data.getString("imgurl");
			String imgurl_width = data.getString("imgurl_width");
			String imgurl_height = data.getString("imgurl_height");
			
			// A width of "0" falls back to the image area's measured size. A bad number falls back
			// to width 100, with height 100 or the height already parsed.
			int width, height;
			if (imgurl_width.equals("0")) {
				width = lay_img_main.getWidth();
				height = lay_img_main.getHeight();
			}
			else {
				height = 100;
				try {
					width = Integer.parseInt(imgurl_width);
					height = Integer.parseInt(imgurl_height);
				} catch(Exception e) {
					width = 100;
				}
			}
			
			// The short URL from the save reply takes priority; otherwise the returned surl is
			// appended to a fixed prefix.
			if ( !mResultUrl.equals("")){
				linkUrl = mResultUrl;
			} else {
				linkUrl = "http://postn.example/" + linkUrl;
			}
			
			// Hands off the link and closes this screen; every successful save ends here.
			CLink.checkLink(mActivity, imgUrl, linkUrl, title, contents, width, height );
			finish();
		}
		
		// Same chain as EMO_0030, used for own-image, GIF and URL posts.
		if (Const.PROTOCOL_EMO_0040.equals(protocolType)) { // 내이미지로 emo 등록하기

			JSONObject data = result.getJSONObject("data");
			String sUrl = data.getString("surl");
			String emoseq = data.getString("emoseq");
			String dt_title = data.getString("title");
			String dt_contents = data.getString("contents");
			
			mResultUrl = sUrl;
			txtCopy( sUrl ); // 클립보드로 전달하기
			
			Protocol.getInstance( mActivity ).req_EMO_0070(mActivity, emoseq); // 이미지 정보 가져오기 Link EMO_0070
		}
		
	}
	
	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		// Only save failures show the server's message; any other failure just hides the loading
		// dialog.
		String protocolType = result.getString(Const.PROTOCOL_TYPE);
		
		CDialog.hideLoading();
		if (Const.PROTOCOL_EMO_0030.equals(protocolType)) {
			String strMessage = result.getString("message");
			CToast.showToast( WriteActivity.this, strMessage + "" );
		}
		
		if (Const.PROTOCOL_EMO_0040.equals(protocolType)) {
			String strMessage = result.getString("message");
			CToast.showToast( WriteActivity.this, strMessage + "" );
		}
	}
	
	/**
	 * Opens a non-cancelable picker with alpha shown. OK stores the choice both as the int (the
	 * next picker start) and as the rgba string (the request field), and recolors the preview;
	 * Cancel changes nothing.
	 */
	private void showColorPickerDialog( final int num, int color ){
		String strCancel = mActivity.getString( R.string.str_com_cancel );
		String strOk = mActivity.getString( R.string.str_com_ok );
		
		AlertDialog.Builder ab = null;
		// Falls back to the plain builder when the themed constructor is missing at runtime.
		try {
			ab = new AlertDialog.Builder( mActivity, AlertDialog.THEME_HOLO_LIGHT);
		} catch (NoSuchMethodError e) {
			ab = new AlertDialog.Builder( mActivity );
		}
		
		final ColorPickerView picker = new ColorPickerView( mActivity );
		picker.setColor( color );
		picker.showAlpha( true );
		picker.showHex( false );
		
		ab.setCancelable( false )
			.setTitle( null )
			.setView( picker )
			.setPositiveButton( strOk, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					int pickerColor = picker.getColor();
					if ( num == 1 ) { // 글씨 색상
						strArgbColor = hex2Rgb( picker.getHex() );
						argbColor = pickerColor;

						img_overtext_color.setBackgroundColor( pickerColor );
						edit_overlay.setTextColor( pickerColor );
						edit_overlay.setHintTextColor( pickerColor );
					} 
					else { // 배경 색상
						strArgbBGcolor = hex2Rgb( picker.getHex() );
						argbBGcolor = pickerColor;
						
						img_overtext_color_bg.setBackgroundColor( pickerColor );
						lay_overlay_view.setBackgroundColor( pickerColor );
					}
				}
				
			} )
			.setNegativeButton( strCancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
				
			});
		
		ab.create();
		ab.show();
		
	}
	
	/**
	 * Reads the first eight hex digits as alpha, red, green and blue, and rounds alpha to one
	 * decimal. Example: "80FF0000" gives alpha 128/255 ≈ 0.502 → 0.5, so the result is "rgba(255,
	 * 0, 0,0.5)".
	 */
	private String hex2Rgb ( String colorStr) {
		
		int alpha = Integer.valueOf(colorStr.substring(0,2),16);
		int rr = Integer.valueOf(colorStr.substring(2, 4), 16);
		int gg = Integer.valueOf(colorStr.substring(4, 6), 16);
		int bb = Integer.valueOf(colorStr.substring(6, 8), 16);
		
		double alpha2 = alpha / 255.0;
		// Locale.US keeps a dot as the decimal separator, so parseDouble accepts the formatted
		// text.
		double alpha3 = Double.parseDouble( String.format(Locale.US, "%.1f", alpha2) );

	    String value = "rgba(" + rr + ", " + gg + ", " + bb + "," + alpha3 + ")";
	    return  value;
	}

}
