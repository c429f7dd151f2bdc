/*
 * Adds a left sliding menu to an activity, listing the categories in Const.arrCategori above
 * footer buttons for settings, report, notice, guide and login or logout. The host calls initSlide
 * with its MainActivity to build the menu, and onResumeSlide afterwards, because onResumeSlide
 * writes to the footer TextView that only initSlide finds. Tapping a category row calls
 * MainActivity.setMenu with that row's code. onResumeSlide sends req_EMO_0060 while the shared
 * category list is empty; onTaskCompleteSlide takes that reply and refills the list in place so
 * the adapter, which holds the same list, redraws. Confirming logout sends req_MEM_0040, and its
 * reply clears the stored user and starts a CKakaoLoginCheck logout.
 */
package com.cydetra.snsemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.data.CategoriData;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.CKakaoLoginCheck;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainSlideActivity extends Activity{

	/**
	 * Created in initSlide and null until then, so the lay_menu toggle depends on initSlide having
	 * run.
	 */
	public SlidingMenu m_SlidingMenu;

	private ListView listView;
	private MyAdapter myAdapter;

	/**
	 * Receives a setMenu call with a category code whenever a list row is tapped.
	 */
	private MainActivity mainActivity;
	
	private TextView txtLogOut;

	/**
	 * Must be called after initSlide, since txtLogOut is null until initSlide finds it.
	 */
	public void onResumeSlide(){
		String str_login		= getString(R.string.str_com_login);
		String str_logout	= getString(R.string.str_com_logout);

		boolean isLogin = Utill.getInstance(this).checkLogin(this);

		if( isLogin ){
			txtLogOut.setText(str_logout);
			txtLogOut.setTextColor( Color.parseColor("#aa0000") );
		}
		else{
			txtLogOut.setText(str_login);
			txtLogOut.setTextColor( Color.parseColor("#0000aa") );
		}
		
		// Const.arrCategori is shared static state, so the request goes out only while it is
		// empty; the reply is handled in onTaskCompleteSlide.
		if( Const.arrCategori.size() < 1 ){
			Protocol.getInstance(this).req_EMO_0060(this);
		}
	}

	public void initSlide(MainActivity activity){
		mainActivity = activity;

		m_SlidingMenu = new SlidingMenu(this);
		m_SlidingMenu.setMode(SlidingMenu.LEFT);
		// With TOUCHMODE_NONE the content cannot be swiped to open the menu; it opens only through
		// toggle from lay_menu.
		m_SlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		m_SlidingMenu.setShadowWidthRes(R.dimen.sidebar_width);
		m_SlidingMenu.setBehindOffsetRes(R.dimen.sidebar_width);
		m_SlidingMenu.setFadeDegree(0.35f);
		m_SlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		m_SlidingMenu.setMenu(R.layout.layout_slidemenu);

		findViewById( R.id.lay_menu ).setOnClickListener(mOnClickLeft);


		// The adapter keeps a reference to Const.arrCategori itself, so refilling that list in
		// place and calling notifyDataSetChanged updates the menu.
		myAdapter = new MyAdapter(this, R.layout.layout_slidemenu_data, Const.arrCategori);

		listView = (ListView)findViewById(R.id.listview);

		LayoutInflater mInflater 	= null;
		View headerView					= null;
		View footerView					= null;
		mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		headerView = mInflater.inflate(R.layout.layout_slidemenu_header, null);
		footerView = mInflater.inflate(R.layout.layout_slidemenu_bottom, null);
		// Added before setAdapter, which older Android versions require for header and footer
		// views.
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);

		listView.setAdapter(myAdapter);

		footerView.findViewById(R.id.id_bottom_btn).setOnClickListener(mOnClickLeft);
		footerView.findViewById(R.id.id_bottom_btn_1).setOnClickListener(mOnClickLeft);
		footerView.findViewById(R.id.id_bottom_btn_2).setOnClickListener(mOnClickLeft);
		footerView.findViewById(R.id.id_bottom_btn_3).setOnClickListener(mOnClickLeft);
		footerView.findViewById(R.id.id_bottom_btn_logout).setOnClickListener(mOnClickLeft);

		txtLogOut = (TextView)footerView.findViewById(R.id.id_logout);

	}

	View.OnClickListener mOnClickLeft = new View.OnClickListener() {

		// A field shared across clicks; each case that starts an activity assigns it first.
		Intent intent;

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.lay_menu:
				MainSlideActivity.this.m_SlidingMenu.toggle();
				break;

			case R.id.id_bottom_btn_3:
				intent = new Intent(MainSlideActivity.this, GuidePopupActivity.class);
				MainSlideActivity.this.startActivity(intent);
				MainSlideActivity.this.overridePendingTransition(0, 0);
				break;

			case R.id.id_bottom_btn:
				intent= new Intent(MainSlideActivity.this, SettingActivity.class);
				MainSlideActivity.this.startActivity(intent);
				break;

			case R.id.id_bottom_btn_1:
				intent= new Intent(MainSlideActivity.this, ReportActivity.class);
				MainSlideActivity.this.startActivity(intent);
				break;

			case R.id.id_bottom_btn_2:
				intent= new Intent(MainSlideActivity.this, NoticeActivity.class);
				MainSlideActivity.this.startActivity(intent);
				break;

			case R.id.id_bottom_btn_logout:
				// A logged-in user is asked to confirm logout; otherwise the same footer button
				// opens LoginMainActivity.
				boolean isLogin = Utill.getInstance(MainSlideActivity.this.getApplicationContext()).checkLogin(MainSlideActivity.this.getApplicationContext());

				if( isLogin ){
					AlertDialog dialog = showPopupLogout(MainSlideActivity.this);

				}
				else{
					intent = new Intent(MainSlideActivity.this, LoginMainActivity.class);
					MainSlideActivity.this.startActivity(intent);
				}
				break;
				
			}
		}
	};

	@SuppressLint("NewApi")
	public AlertDialog showPopupLogin(){

		String strOk					= getString(R.string.str_com_ok);
		String strCancl				= getString(R.string.str_com_cancel);

		String	strLogin				= getString(R.string.str_main_6);

		AlertDialog.Builder builder = null;

		try{
			// The Builder constructor that takes a theme is missing on old API levels, so
			// NoSuchMethodError falls back to the default theme.
			builder		= new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT );
		}catch(java.lang.NoSuchMethodError e){
			builder		= new AlertDialog.Builder(this);
		}

		builder.setMessage(strLogin);
		builder.setNegativeButton(strCancl, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {

					Intent intent = new Intent(MainSlideActivity.this, LoginMainActivity.class);
					MainSlideActivity.this.startActivity(intent);

				}
			}
		});

		AlertDialog dialog = builder.show();

		return dialog;
	}
	
	@SuppressLint("NewApi")
	public AlertDialog showPopupLogout(final Activity mContext){

		String strOk					= getString(R.string.str_com_ok);
		String strCancl				= getString(R.string.str_com_cancel);

		String	str_logout				= getString(R.string.str_main_4);

		AlertDialog.Builder builder = null;

		try{
			builder		= new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT );
		}catch(java.lang.NoSuchMethodError e){
			builder		= new AlertDialog.Builder(this);
		}

		builder.setMessage(str_logout);
		builder.setNegativeButton(strCancl, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton(strOk, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == DialogInterface.BUTTON_POSITIVE) {


					// Only sends the logout request; user data is cleared when the MEM_0040 reply
					// reaches onTaskCompleteSlide.
					Protocol.getInstance(mContext).req_MEM_0040( mContext );

				}
			}
		});

		AlertDialog dialog = builder.show();

		return dialog;
	}

	@SuppressLint("NewApi")
	public AlertDialog showGuideDialog(){
		// The item index picks the type extra: item 0 sends "1" and item 3 sends "4".
		final CharSequence[] modifyList = {
				getString(R.string.str_use_poptitle_1), 
				getString(R.string.str_use_poptitle_2),
				getString(R.string.str_use_poptitle_3),
				getString(R.string.str_use_poptitle_4),
		};

		AlertDialog.Builder ab = null;

		try{
			ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		}catch( java.lang.NoSuchMethodError e ){
			ab = new AlertDialog.Builder(this);
		}

		ab.setTitle( getString(R.string.str_main_3) );

		ab.setItems(modifyList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Intent intent;
				switch (item) {

				case 0:
					intent= new Intent( MainSlideActivity.this, GuidePageActivity.class );					
					intent.putExtra("type", "1");					
					MainSlideActivity.this.startActivity( intent );
					break;

				case 1:
					intent= new Intent( MainSlideActivity.this, GuidePageActivity.class );					
					intent.putExtra("type", "2");				
					MainSlideActivity.this.startActivity( intent );
					break;

				case 2:
					intent= new Intent( MainSlideActivity.this, GuidePageActivity.class );
					intent.putExtra("type", "3");
					MainSlideActivity.this.startActivity( intent );
					break;

				case 3:
					intent= new Intent( MainSlideActivity.this, GuidePageActivity.class );					
					intent.putExtra("type", "4");					
					MainSlideActivity.this.startActivity( intent );
					break;
				}
			}
		});

		// Returned without being shown, unlike the two popups above, so the caller must call show.
		return ab.create();
	}


	//Slide Adapter
	private class MyAdapter extends BaseAdapter{
		/**
		 * The same list object as Const.arrCategori when the adapter is built in initSlide.
		 */
		private ArrayList<CategoriData> arrData;
		private int layout;
		private LayoutInflater mInflater;

		public MyAdapter(Context context, int layout, ArrayList<CategoriData> arrMyData) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrData = arrMyData;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return arrData.size();
		}

		@Override
		public CategoriData getItem(int position) {
			return arrData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// A recycled row reuses its inflated view, but its text and click listener are set
			// again below for the new position.
			if (convertView == null) {
				convertView = mInflater.inflate(layout, parent, false);
			}

			LinearLayout 	layoutData;
			TextView 		txtTitle;

			layoutData = (LinearLayout)	convertView.findViewById(R.id.id_menu_1);
			txtTitle		= (TextView)				convertView.findViewById(R.id.text_categori);

			final CategoriData pData = arrData.get(pos);

			txtTitle.setText( pData.getCodeNm() );

			layoutData.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// pData is captured on each bind, so a recycled row sends the code of the item
					// it currently shows.
					MainSlideActivity.this.mainActivity.setMenu(pData.getCateCd());
				}
			});

			return convertView;
		}
	}

	public void onTaskCompleteSlide(JSONObject result) throws JSONException {
		String protocolType = result.getString(Const.PROTOCOL_TYPE);

		// Hides the loading dialog for any protocol type, before the type checks.
		CDialog.hideLoading();

		if( Const.PROTOCOL_MEM_0040.equals(protocolType) ){

			Utill.getInstance(this).removeUserInfo(this);

			String str_login		= getString(R.string.str_com_login);
			String str_logout_ok	= getString(R.string.str_main_5);

			CToast.showToast(this, str_logout_ok);

			txtLogOut.setText(str_login);
			txtLogOut.setTextColor( Color.parseColor("#0000aa") );

			// After the server logout a CKakaoLoginCheck logout is started as well; its handler
			// disposes the checker on any message.
			checkKakao("logout");
		}
		if( Const.PROTOCOL_EMO_0060.equals(protocolType)  ){

			JSONObject data 		= result.getJSONObject("data");
			String	emocd 		= data.getString("emocd");

			Const.categoriEmoCD = emocd;

			JSONArray arr	= data.getJSONArray("list");

			// Cleared in place so the adapter holding this list sees the new items; a reply with
			// three entries leaves exactly three rows.
			Const.arrCategori.clear();

			for( int i = 0; i < arr.length(); i++ ){
				JSONObject 	idata 			= arr.getJSONObject(i);
				// Each entry needs catecd and code_nm; a missing key throws JSONException and
				// leaves only the entries read before it.
				String	cod					= idata.getString("catecd");
				String	code_nm				= idata.getString("code_nm");

				Const.arrCategori.add( new CategoriData(cod, code_nm));
			}

			// myAdapter is null until initSlide, so a reply that arrives earlier only fills the
			// shared list.
			if( myAdapter != null){
				myAdapter.notifyDataSetChanged();
			}
		}
	}

	//KaKao
	CKakaoLoginCheck kakaoCheck = null;
	private void checkKakao( String type ){
		
		Log.d("TEST", "##################### LoginAgreeActivity type : " + type);
		
	
		getKakaoCheck().LoginKaKao( type );
		
	}
	private void clearKakao(){
		if( kakaoCheck != null ){
			kakaoCheck.dispose();
			kakaoCheck = null;
		}
	}

	/**
	 * Builds a checker bound to mKakaoHandler on first call and returns that same one until
	 * clearKakao drops it.
	 */
	public CKakaoLoginCheck getKakaoCheck(){
		if( kakaoCheck == null ){
			kakaoCheck = new CKakaoLoginCheck(this, mKakaoHandler);
		}
		
		return kakaoCheck;
	}

	private Handler mKakaoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message ends the current check by disposing the checker.
			clearKakao();
		}
	};	
	
}
