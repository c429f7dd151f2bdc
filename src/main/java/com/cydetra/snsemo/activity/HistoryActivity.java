/*
 * Lists the user's past items page by page from MEM_0050 requests and lets each row be copied,
 * reopened, previewed or deleted. onResume empties the list and requests page 1, and onScroll asks
 * for the next page when the last row shows, with isLoading holding back a second request while
 * one is pending. Every server reply arrives in onTaskComplete, which dispatches on the protocol
 * type: list pages are appended, an EMO_0070 reply goes to CLink.checkLink, and a MEM_0060 reply
 * removes a row. delPosition and mResultUrl carry row state from the click handlers to those
 * replies.
 */
package com.cydetra.snsemo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.CLink;
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.ImageLoader_new;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity implements DoneTaskListener  {
	
	
	/**
	 * Number of the next page to request; setProtocol sends it and then increments it, so after
	 * the first request it is at least 2.
	 */
	private int pageNo =1 ;
	/**
	 * True while a page request is outstanding; only a reply holding at least one row clears it,
	 * so an empty page or an error stops scroll loading until onResume.
	 */
	private boolean isLoading;
	private Activity mActivity;
	private MyAdapter myAdapter;
	private ArrayList<MyData> arrMyData;
	private ListView listView;
	private LinearLayout lay_no_list;
	private Context mContext;
	
	/**
	 * Address from the last row whose copy control was pressed; once set, it replaces the server
	 * address in every later EMO_0070 reply.
	 */
	private String mResultUrl="";
	
	/**
	 * Row index picked for deletion, read back when the MEM_0060 reply arrives.
	 */
	public int delPosition = 0;
	
	private TextView txt1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utill.getInstance( HistoryActivity.this ).setGoogleAnalytics( HistoryActivity.this, "History" );
		
		setContentView(R.layout.activity_history);
		
		mActivity = this;
		mContext = this;
		
		init();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Each return to this screen reloads from page 1, with the list emptied and the
		// empty-state layout shown until rows arrive.
		pageNo =1 ;
		isLoading = true;
		
		arrMyData.clear();
		myAdapter.notifyDataSetChanged();
		lay_no_list.setVisibility( View.VISIBLE );
		
		setProtocol();
	}
	
	private void init( ){
		
		arrMyData =new ArrayList<MyData>();
		lay_no_list = (LinearLayout)findViewById( R.id.lay_no_list );
		
		myAdapter = new MyAdapter( mActivity, R.layout.activity_history_data, arrMyData );
		
		listView = (ListView)findViewById(R.id.listview_2);
	    listView.setAdapter(myAdapter);
	    
	    listView.setOnScrollListener(mScrollListener);
	    
	    findViewById(R.id.btn_back).setOnClickListener( mOnClick );
	}
	
	/**
	 * Shows the loading dialog, which onTaskComplete or onTaskError hides, and advances pageNo at
	 * once so the next call asks for the following page.
	 */
	private void setProtocol( ){
		CDialog.showLoading(mActivity);
		Protocol.getInstance( mActivity ).req_MEM_0050(mActivity, (pageNo+"") );
		pageNo++;
	}
	
	
	
	View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			
			switch (v.getId()) {
			
			case R.id.btn_back:
				mActivity.finish();
				break;
				default:
					break;
			}
			
		}
	};
	
	
	/**
	 * Puts the text on the clipboard through the text-only ClipboardManager and confirms with a
	 * toast.
	 */
	public void txtCopy( final String message )
	{
		ClipboardManager mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		mClipboardManager.setText( message );
		
		String strCopy = mContext.getString( R.string.str_write_8 );
		CToast.showToast(mActivity, strCopy );
	}
	
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener(){
		
		public void onScrollStateChanged(AbsListView view, int scrollState){
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				
					// Load the next page once the last row becomes visible
					if((totalItemCount > 0) && (( firstVisibleItem + visibleItemCount ) == totalItemCount)) {
						// pageNo != 1 holds scroll loading back until the onResume request has
						// gone out, and isLoading blocks a second request while one is pending.
						// Example: 20 rows with the first visible at 14 and 6 visible gives 20, so
						// the page in pageNo is requested.
						if ( isLoading == false && pageNo != 1 )
						{
							isLoading = true;
							setProtocol();
						}
					}
				
			}
	};
	
	
	/**
	 * Adapter over the activity's own arrMyData list, so rows added or removed in onTaskComplete
	 * appear after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter{
		private ArrayList<MyData> arrData;
		private LayoutInflater mInflater;
		private int layout;
		
		public MyAdapter(Context c, int layout, ArrayList<MyData> arrMyData){
			mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrData = arrMyData;
			this.layout = layout;
		}

		@Override
		public int getCount() {
			return arrData.size();
		}

		@Override
		public MyData getItem(int position) {
			return arrData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so visibility, image and listeners are all set again below for
			// each position.
			if (convertView == null) {
				convertView = mInflater.inflate(layout, parent, false);
			}
			
			ImageView imgFace = (ImageView)convertView.findViewById(R.id.img_face);
			TextView txtContent = (TextView)convertView.findViewById(R.id.txt_content);
			TextView txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
			LinearLayout layoutData = (LinearLayout)convertView.findViewById(R.id.history_data_layout);
			LinearLayout layoutContents = (LinearLayout)convertView.findViewById(R.id.history_data_contens);
			
			// Odd positions get a light grey background and even ones white; for example position
			// 3 is grey and position 4 white.
			if ( position%2 == 1 )
				layoutData.setBackgroundColor(Color.rgb(242,243,245));
			else 
				layoutData.setBackgroundColor(Color.rgb(255,255,255));

			MyData pData = arrData.get(position);
			
			final String imgUrl = pData.getImgurl();
			final String content = pData.getContents();
			final String title = pData.getSTitle();
			final String sUrl = pData.getLinkUrl();
			final String emoSeq = pData.getEmoSeq();
			final String imgSeq = pData.getImgSeq();
			
			// An empty title hides the title view.
			if ( title.equals( "" ))
				txtTitle.setVisibility( View.GONE );
			else
				txtTitle.setVisibility( View.VISIBLE);

			txtContent.setText( content );
			txtTitle.setText( title );
			
			convertView.findViewById(R.id.lay_copy).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Copies the row's address, keeps it for the EMO_0070 reply, then requests
					// that item's details so the reply can pass them to CLink.checkLink.
					txtCopy( sUrl );
					mResultUrl = sUrl;
					Protocol.getInstance( mActivity ).req_EMO_0070(mActivity, emoSeq);
				}
			});
			
			convertView.findViewById(R.id.lay_del).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				
					// Stored before the dialog opens so the MEM_0060 reply knows which row to
					// drop.
					delPosition = position;
					
					showPopupDel( mActivity, emoSeq );
				}
			});
			
			
			// "", "N" and "null" all mean no image, and the image view is cleared of a recycled
			// row's image.
			if ( !imgUrl.equals( "" ) && !imgUrl.equals("N") && !imgUrl.equals("null") )
				ImageLoader_new.getInstance().displayImage( mActivity, imgUrl, imgFace );
			else
				imgFace.setImageDrawable( null );

			imgFace.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// imgseq "0" opens WriteActivity in url mode with the image address as link
					// text; any other value opens it in img mode carrying that sequence.
					if ( imgSeq.equals( "0" ) ){
						
						Intent i = new Intent(HistoryActivity.this, WriteActivity.class);
						i.putExtra("imgseq", "" );
						i.putExtra("type", "url" );
						i.putExtra("linkurltext", imgUrl );
						i.putExtra("linkurlimg", "" );
						
						mActivity.startActivity( i );
					}
					else{
						
						Intent i = new Intent(HistoryActivity.this, WriteActivity.class);
						i.putExtra("imgseq", imgSeq );
						i.putExtra("type", "img" );
						i.putExtra("linkurltext", "" );
						i.putExtra("linkurlimg", "" );
						
						mActivity.startActivity( i );
					}
				}
			});

			
			layoutContents.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
							// Opens the preview with the row's address both as the link and as the
							// message.
							Intent i = new Intent(HistoryActivity.this, WriteActivityPreView.class);
							i.putExtra("linkurl", sUrl );
							i.putExtra("linktype", "priview" );
							i.putExtra("emoseq", emoSeq );
							i.putExtra( "message", sUrl );
							mActivity.startActivity( i );
				}
			});
			
			
			convertView.setTag(pData);
			
			return convertView;
		}
	}
	

	
	
	/**
	 * Static, so it relies only on the activity passed in; the delete request goes out only on the
	 * positive button, and the list changes later when the MEM_0060 reply arrives.
	 */
	@SuppressLint("NewApi")
	public static AlertDialog showPopupDel( final Activity mContext, final String emoSeq ){
		
		
		AlertDialog dialog = null;
		String strOk = mContext.getString( R.string.str_com_ok );
		String strCancl = mContext.getString( R.string.str_com_cancel );
		String strDel = mContext.getString( R.string.str_his_del );
		
		if(mContext!=null)
		{ 
			AlertDialog.Builder builder = null;
			try{
				// The themed builder constructor is missing on older platforms, and
				// NoSuchMethodError falls back to the default theme.
				builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
			}catch(NoSuchMethodError e){
				builder = new AlertDialog.Builder(mContext);
			}
			
	    	builder.setMessage( "\n"+strDel );
	    	builder.setNegativeButton( strCancl, new DialogInterface.OnClickListener() {
		    	@Override 
		    	public void onClick( DialogInterface dialog, int which){
		    		    //취소
		        }
	    	});
		    builder.setPositiveButton( strOk, new DialogInterface.OnClickListener() {
				 
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		if ( which == DialogInterface.BUTTON_POSITIVE ){
		    			Protocol.getInstance( mContext ).req_MEM_0060(mContext, emoSeq);
		    		}
		    	}
		    });
		    dialog = builder.show();
		}
		
		return dialog;
	}

	
	
	
	private class MyData{
		String emoseq ="";
		String title = "";
		String contents = "";
		String imgurl = "";
		String regdate = "";
		String surl = "";
		String imgseq = "";
	
		public MyData(String emoSeq, String sTitle, String contents, String imgUrl, String regDate, String surl, String imgSeq ){
			this.emoseq = emoSeq;
			this.title = sTitle;
			this.contents = contents;
			this.imgurl = imgUrl;
			this.regdate = regDate;
			this.surl = surl;
			this.imgseq = imgSeq;
		}
		
		public String getImgSeq() {
			return imgseq;
		}
		
		public String getEmoSeq() {
			return emoseq;
		}

		public String getSTitle() {
			return title;
		}

		public String getContents() {
			return contents;
		}

		public String getImgurl() {
			return imgurl;
		}

		public String getRegDate() {
			return regdate;
		}
		
		public String getLinkUrl() {
			return surl;
		}	
	}

	@Override
	public void onTaskComplete(JSONObject objData)
			throws JSONException {
		

		// Reads the reply type first, where a missing key throws JSONException, and hides the
		// loading dialog for every reply type.
		String protocolType = objData.getString(Const.PROTOCOL_TYPE);
		
		CDialog.hideLoading();
		
		if(Const.PROTOCOL_MEM_0050.equals(protocolType)){
			
			JSONObject data = objData.getJSONObject("data");
			
			JSONArray array = data.getJSONArray("emolist");
			// Each emolist entry must hold all seven keys, else getString throws JSONException out
			// of this method; oimgurl becomes the row image.
			for ( int i=0; i<array.length() ; i++  ){
				JSONObject data1 = array.getJSONObject(i);
				
				String emoseq = data1.getString("emoseq");
				String imgseq = data1.getString("imgseq");
				String title = data1.getString("title");
				String contents = data1.getString("contents");
				String imgurl = data1.getString("oimgurl");
				String regdate = data1.getString("regdate");
				String surl = data1.getString("surl");
				
				arrMyData.add( new MyData( emoseq, title, contents, imgurl, regdate, surl, imgseq) );
				
				// Set once per row, so an empty emolist leaves isLoading true and ends scroll
				// paging.
				isLoading = false;
				
				lay_no_list.setVisibility(View.GONE);
			}
			
			myAdapter.notifyDataSetChanged();
		}
		
		if(Const.PROTOCOL_EMO_0070.equals(protocolType)){
			
			JSONObject data = objData.getJSONObject("data");
			
			data.getString("emoseq");
			String title = data.getString("title");
			String contents = data.getString("contents");
			String surl = data.getString("surl");
			String imgurl = data.getString("imgurl");
			String imgurl_width = data.getString("imgurl_width");
			String imgurl_height = data.getString("imgurl_height");
			
			// Size defaults to 100x100, and a width of "0" keeps it. Otherwise both values are
			// parsed, so "640" and "480" give 640x480, and if either parse fails both end at 100.
			int width = 100;
			int height = 100;
			
			if ( !imgurl_width.equals( "0" ) ){
				try{
					width = Integer.parseInt( imgurl_width );
					height = Integer.parseInt( imgurl_height );
				}
				catch(Exception e){
					width = 100;
				}
			}
			
			// A remembered copied address wins; otherwise the reply's surl is appended to a fixed
			// host prefix.
			if ( !mResultUrl.equals( "" ))
				surl = mResultUrl;
			else
				surl = "http://share-host.example/"+surl;

			// Also catches a width that parses to 0, such as "00", and restores 100x100.
			if ( width == 0 ){
				width = 100;
				height = 100;
			}
			
			
			
			CLink.checkLink(mActivity, imgurl, surl, title, contents, width, height );
		}
		
		if(Const.PROTOCOL_MEM_0060.equals(protocolType)){
			
			// The size check keeps remove from throwing when the list has shrunk or been reloaded
			// since delPosition was set.
			if ( arrMyData.size() > delPosition )
				arrMyData.remove(delPosition);
			
			// Deleting the last row brings the empty-state layout back.
			if ( arrMyData.size() == 0 )
				lay_no_list.setVisibility( View.VISIBLE );
				
			
			myAdapter.notifyDataSetChanged();
			
			String strDelOk = mContext.getString( R.string.str_his_ok );
			CToast.showToast(mActivity, strDelOk );
		}
	}

	@Override
	public void onTaskError(JSONObject objData)
			throws JSONException {
		// Reads the reply type, which throws if absent, then hides the loading dialog; isLoading
		// is left as it is, so after a failed page request scrolling loads nothing more until
		// onResume.
		objData.getString(Const.PROTOCOL_TYPE);
			
		CDialog.hideLoading();
	}
}
