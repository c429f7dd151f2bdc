/*
 * Shows a paged list of the user's uploaded images and lets each one be opened in WriteActivity or
 * deleted. onResume resets the list to page 1 and calls setProtocol, which requests a page and
 * then advances pageNo. The scroll listener asks for the next page when the last row is visible
 * and no load is pending. A page answer appends rows and clears isLoading. A delete answer removes
 * the row recorded in delPosition when that row's delete button was tapped. The empty-list layout
 * shows until the first row arrives, and again after the last row is deleted.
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
import com.cydetra.snsemo.util.CToast;
import com.cydetra.snsemo.util.ImageLoader_new;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's uploaded images page by page from MEM_0080 and deletes them with MEM_0090. Both
 * answers arrive in onTaskComplete and are told apart by protocolType.
 */
public class ShareActivity extends Activity implements DoneTaskListener {
	
	private ListView listView;
	private LinearLayout lay_no_list ;
	private TextView txt1;
	private ArrayList<MyData> arrMyData;
	private MyAdapter myAdapter;
	private Activity mActivity;
	/**
	 * Set before each page request and cleared only when a returned page holds at least one row,
	 * so an empty page stops further paging until onResume resets it.
	 */
	private boolean isLoading;
	private Context mContext;
	/**
	 * Page number of the next request; setProtocol increments it after sending, so after the first
	 * request it is 2.
	 */
	private int pageNo = 1;
	private String mResultUrl = "";
	/**
	 * Row index captured when a delete button is tapped; the delete answer removes this index, so
	 * a second tap before the answer overwrites it.
	 */
	public int delPosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utill.getInstance(ShareActivity.this).setGoogleAnalytics(ShareActivity.this , "History");
		setContentView(R.layout.activity_share);
		mActivity = this;
		mContext = this;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume reloads from page 1. isLoading is set first so scroll callbacks from the
		// emptied list start no second request.
		pageNo = 1;
		isLoading = true;
		arrMyData.clear();
		myAdapter.notifyDataSetChanged();
		lay_no_list.setVisibility(View.VISIBLE);
		setProtocol();
	}
	
	private void init() {
		arrMyData = new ArrayList<MyData>();
		
		lay_no_list = (LinearLayout) findViewById(R.id.lay_no_list);
		
		// The adapter is handed arrMyData, and rows change by editing that list and then calling
		// notifyDataSetChanged.
		myAdapter = new MyAdapter(mActivity, R.layout.activity_share_data, arrMyData);
		listView = (ListView) findViewById(R.id.listview_2);
		listView.setAdapter(myAdapter);
		
		listView.setOnScrollListener(mScrollListener);
		
		findViewById(R.id.btn_back).setOnClickListener(mOnClick);
		
	}

	View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				 mActivity.finish();
				break;
			}
		}
	};
	

	
   /**
    * Shows the loading dialog, which onTaskComplete or onTaskError hides, then requests page
    * pageNo and advances it; e.g. the first call sends "1" and leaves pageNo at 2.
    */
   private void setProtocol(){
	   
	   	CDialog.showLoading(mActivity);
		Protocol.getInstance(mActivity).req_MEM_0080(mActivity, pageNo+"" );
		pageNo++;
		
   }
	
   /**
    * Row model; the page answer fills only imgseq, imgurl and regdate, so the other fields stay
    * empty.
    */
   private class MyData {
		String imgseq = "";
		String title = "";
		String contents = "";
		String imgurl = "";
		String regdate = "";
		String surl = "";
		
		public MyData(String imgseq , String title, String contents,
				String imgurl, String regdate, String surl) {
				this.imgseq = imgseq;
				this.title = title;
				this.contents = contents;
				this.imgurl = imgurl;
				this.regdate = regdate;
				this.surl = surl;
			
		}
		
		public String getImgSeq() {
			return imgseq;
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
   
   /**
    * Puts message on the clipboard through the text ClipboardManager API and confirms with a
    * toast.
    */
   public void txtCopy(String message){
		ClipboardManager mClipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		mClipboardManager.setText(message);
		String strCopy = mContext.getString(R.string.str_write_8);
		CToast.showToast(mActivity, strCopy);
	}
   
   private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<MyData> arrData;
		private int layout;

		public MyAdapter(Context context, int layout, ArrayList<MyData> arrMyData) {
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arrData = arrMyData;
			this.layout = layout;
		}

		public int getCount() {
			return arrData.size();
		}

		public MyData getItem(int position) {
			return arrData.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Rebinds every listener and the image on each call, because a recycled convertView still
		 * carries the previous row's handlers and picture.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imgFace;
			LinearLayout layoutData;
			if (convertView == null) {
				convertView = mInflater.inflate(this.layout, parent, false);
			}
			
			imgFace = (ImageView) convertView.findViewById(R.id.img_face);
			layoutData = (LinearLayout) convertView.findViewById(R.id.history_data_layout);
			// alternate row background colors
			if(position % 2 == 1){
				// Both branches set a color because a recycled row would otherwise keep the shade
				// of its previous position.
				layoutData.setBackgroundColor(Color.rgb(242 , 243 , 245)); 
			}else{
				layoutData.setBackgroundColor(Color.rgb(255 , 255 , 255)); 
			}
			
			MyData pData = arrData.get(position);

			String imgUrl = pData.getImgurl();
			final String imgSeq = pData.getImgSeq();
			
			convertView.findViewById(R.id.lay_write).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ShareActivity.this,WriteActivity.class);
					intent.putExtra("imgseq", imgSeq);
					intent.putExtra("type", "img");
					intent.putExtra("linkurltext", "");
					intent.putExtra("linkurlimg", "");
					mActivity.startActivity(intent);
				}
			});
			
			convertView.findViewById(R.id.lay_del).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// position is final and captured per binding, so the recorded index is that of
					// the row the tapped button was bound to.
					delPosition = position;
					ShareActivity.showPopupDel(mActivity , imgSeq);
				}
			});
			
			
			// "", "N" and "null" all mean the item has no image, and a recycled row's image is
			// cleared.
			if(!imgUrl.equals("") && !imgUrl.equals("N") && !imgUrl.equals("null")){
				ImageLoader_new.getInstance().displayImage(mActivity, imgUrl, imgFace);
			}else{
				imgFace.setImageDrawable(null);
			}
			
			layoutData.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ShareActivity.this,WriteActivity.class);
					intent.putExtra("imgseq", imgSeq);
					intent.putExtra("type", "img");
					intent.putExtra("linkurltext", "");
					intent.putExtra("linkurlimg", "");
					mActivity.startActivity(intent);
				}
			});
			
			convertView.setTag(pData);
			
			return convertView;
		}
	}
   
   AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Fires when the last row is on screen, e.g. 20 rows with first visible 12 and 8
			// visible gives 20 == 20; totalItemCount > 0 keeps an empty list from matching 0 == 0.
			if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
				// pageNo is 1 only until the first request is sent, so this guard leaves the first
				// page to onResume.
				if(!isLoading && pageNo != 1) {
					isLoading = true;
					setProtocol();
				}
			}
		}
	};
	   
	/**
	 * Static, so it reads strings and builds the dialog from the passed Activity; OK sends the
	 * delete request for imgSeq, Cancel only closes the dialog, and the shown dialog is returned.
	 */
	@SuppressLint("NewApi") public static AlertDialog showPopupDel(Activity mContext , final String imgSeq){

		String strOk = mContext.getString(R.string.str_com_ok);
		String strCancl = mContext.getString(R.string.str_com_cancel);
		String strDel = mContext.getString(R.string.str_share_del);

		AlertDialog dialog = null;

		if (mContext != null) {
			AlertDialog.Builder ad;

			// The themed two-argument Builder is tried first; if that constructor is missing at
			// run time, the NoSuchMethodError falls back to the plain Builder.
			try{ad= new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);}
			catch(java.lang.NoSuchMethodError e){ad= new AlertDialog.Builder(mContext);}

			ad.setMessage("\n" + strDel);

			ad.setNegativeButton(strCancl, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			ad.setPositiveButton(strOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						Protocol.getInstance(mContext).req_MEM_0090(mContext , imgSeq);
					}
				}
			});

			dialog = ad.show();

		}

		return dialog;
	}
	   
	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		
		// protocolType picks the branch below; a missing key throws JSONException to the caller
		// before the loading dialog is hidden.
		String protocolType = result.getString(Const.PROTOCOL_TYPE);

		CDialog.hideLoading();
		
		if (Const.PROTOCOL_MEM_0080.equals(protocolType)) //히스토리
		{

			JSONObject data = result.getJSONObject("data");

			JSONArray array = data.getJSONArray("list");

			// Each entry appends a row with empty title, contents and link; isLoading and the
			// empty layout change only inside the loop, so a page with no entries leaves both as
			// they were.
			for (int i = 0; i < array.length(); ++i) {
				JSONObject data1 = array.getJSONObject(i);
				
				String imgseq = data1.getString("imgseq");
				String imgurl = data1.getString("imgurl");
				String regdate = data1.getString("regdate");

				arrMyData.add(new MyData(imgseq , "" , "", imgurl, regdate, ""));
				isLoading = false;
				lay_no_list.setVisibility(View.GONE);
			}
			
			myAdapter.notifyDataSetChanged();
		}
		
		if (Const.PROTOCOL_MEM_0090.equals(protocolType))
		{
			// Raises the shared Const.isShareDel flag on each delete answer.
			Const.isShareDel = true;
			// The size check keeps a stale delPosition, e.g. 5 after the list shrank to 3 rows,
			// from throwing; the list is then left unchanged.
			if(arrMyData.size() > delPosition)
				arrMyData.remove(delPosition);
			
			if(arrMyData.size() == 0)
				lay_no_list.setVisibility(View.VISIBLE);
			
			myAdapter.notifyDataSetChanged();
			
			String strDelOk = mContext.getString(R.string.str_his_ok);
			CToast.showToast(mActivity, strDelOk);
		}
		
		
	}
	
	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		
		String protocolType = result.getString(Const.PROTOCOL_TYPE);
		
		CDialog.hideLoading();
	}
}
