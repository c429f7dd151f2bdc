/*
 * A category load starts in setCategori, which resets the paging state and calls setProtocol to
 * send EMO_0010 through the Protocol singleton. The reply comes back in onTaskComplete, which
 * appends sized MainData items to the adapter and clears isLoading. The scroll listener then sends
 * the next page when the last cell becomes visible. pageNo, isLoading and the static
 * Const.categoriEmoCD are shared by these paths, and Const.categoriEmoCD is also visible to other
 * screens. Every reply first passes through the slide parent's onTaskCompleteSlide.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.etsy.android.grid.StaggeredGridView;
import com.cydetra.snsemo.R;
import com.cydetra.snsemo.adapter.MainAdapter;
import com.cydetra.snsemo.data.MainData;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.OnBackPressedKeyCloseHandler;
import com.cydetra.snsemo.util.Utill;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen: the images of the chosen category in a staggered grid, loaded page by page with
 * EMO_0010, and the entries to the write, history, shared-image and guide screens.
 */
public class MainActivity extends MainSlideActivity implements DoneTaskListener {

	/**
	 * Same object as this; the anonymous listeners below use it as their Context.
	 */
	private Activity mActivity;
	private StaggeredGridView mGridView;
	private MainAdapter mAdapter;
	private OnBackPressedKeyCloseHandler mBackHandler;

	/**
	 * Next page to request; setProtocol advances it right after sending.
	 */
	private int pageNo = 1;
	/**
	 * True from sending a page request until a reply with at least one item arrives; it keeps the
	 * scroll listener from sending the same page twice.
	 */
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		mActivity = this;

		initSlide(this);

		init();

		// Starts with whatever category Const.categoriEmoCD already holds, and always from page 1.
		setCategori(Const.categoriEmoCD);
	}

	@Override
	protected void onResume() {
		super.onResume();

		onResumeSlide();
	}

	private void init() {
		mBackHandler = new OnBackPressedKeyCloseHandler(mActivity);

		mAdapter = new MainAdapter(mActivity, R.layout.activity_main_data);

		mGridView = (StaggeredGridView) findViewById(R.id.grid_main);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnScrollListener(mScrollListener);
		mGridView.setOnItemClickListener(mOnItemClick);

		findViewById(R.id.btn_main_myimg).setOnClickListener(mOnClick);
		findViewById(R.id.btn_main_gif).setOnClickListener(mOnClick);
		findViewById(R.id.btn_main_url).setOnClickListener(mOnClick);
		findViewById(R.id.btn_main_history).setOnClickListener(mOnClick);
		findViewById(R.id.btn_main_share).setOnClickListener(mOnClick);
		findViewById(R.id.btn_main_guide).setOnClickListener(mOnClick);
	}

	/**
	 * 메뉴에서 고른 카테고리로 그리드를 다시 채우고 메뉴를 닫는다.
	 */
	public void setMenu(String catecd) {
		Log.d("TEST", "setMenu catecd : " + catecd);

		setCategori(catecd);

		m_SlidingMenu.toggle();
	}

	private void setCategori(String catecd) {
		// Writing the shared static makes later page requests, and other screens that read it, use
		// the new category.
		Const.categoriEmoCD = catecd;

		pageNo = 1;
		// Set before the request goes out, so scrolling cannot send page 2 while page 1 is still
		// pending.
		isLoading = true;

		mAdapter.clearData();

		setProtocol();
	}

	private void setProtocol() {
		// Shown for every page request; onTaskError hides it on failure.
		CDialog.showLoading(mActivity);
		Protocol.getInstance(mActivity).req_EMO_0010(mActivity, Const.categoriEmoCD, pageNo + "");
		// Advanced right after sending, so the number is already the next page. For example, after
		// a category switch page 1 is sent and pageNo is left at 2.
		pageNo++;
	}

	/**
	 * Opens WriteActivity with the image sequence (empty when the user supplies their own image),
	 * a type among myimg, mygif, url and img, and empty link extras.
	 */
	private void startWrite(String imgseq, String type) {
		Intent intent = new Intent(MainActivity.this, WriteActivity.class);
		intent.putExtra("imgseq", imgseq);
		intent.putExtra("type", type);
		intent.putExtra("linkurltext", "");
		intent.putExtra("linkurlimg", "");
		mActivity.startActivity(intent);
	}

	View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 히스토리와 공유 이미지는 로그인한 사용자만 볼 수 있다.
			boolean isLogin = Utill.getInstance(mActivity).checkLogin(mActivity);

			switch (v.getId()) {
			case R.id.btn_main_myimg:
				startWrite("", "myimg");
				break;

			case R.id.btn_main_gif:
				startWrite("", "mygif");
				break;

			case R.id.btn_main_url:
				startWrite("", "url");
				break;

			case R.id.btn_main_history:
				if (isLogin) {
					mActivity.startActivity(new Intent(MainActivity.this, HistoryActivity.class));
				} else {
					showPopupLogin();
				}
				break;

			case R.id.btn_main_share:
				if (isLogin) {
					mActivity.startActivity(new Intent(MainActivity.this, ShareActivity.class));
				} else {
					showPopupLogin();
				}
				break;

			case R.id.btn_main_guide:
				showGuideDialog().show();
				break;
			}
		}
	};

	AdapterView.OnItemClickListener mOnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A null item is ignored, so the click does nothing.
			MainData pData = mAdapter.getData(position);

			if (pData != null) {
				startWrite(pData.getImgSeq(), "img");
			}
		}
	};

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 마지막 항목이 보이면 다음 페이지를 요청한다.
			if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
				// pageNo != 1 holds only once a request for this category has been sent, because
				// setCategori sends page 1 immediately.
				if (!isLoading && pageNo != 1) {
					isLoading = true;
					setProtocol();
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		mBackHandler.onBackPressed();
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		// The slide parent sees every reply first, including ones this screen ignores.
		onTaskCompleteSlide(result);

		String protocolType = result.getString(Const.PROTOCOL_TYPE);

		if (Const.PROTOCOL_EMO_0010.equals(protocolType)) {
			JSONObject data = result.getJSONObject("data");
			JSONArray array = data.getJSONArray("list");

			// 항목의 폭은 한 칸의 폭, 높이는 이미지 비율대로
			int width = getResources().getDisplayMetrics().widthPixels / getResources().getInteger(R.integer.main_column_count);

			for (int i = 0; i < array.length(); i++) {
				JSONObject data1 = array.getJSONObject(i);

				String imgseq = data1.getString("imgseq");
				String imgtype = data1.getString("imgtype");
				String imgurl = data1.getString("imgurl");
				String content = data1.getString("content");
				// Multiplying before dividing keeps precision. For example, 540 * 600 / 800 = 405
				// for a 800x600 image. An img_width of 0 throws ArithmeticException.
				int height = width * data1.getInt("img_height") / data1.getInt("img_width");

				mAdapter.addData(new MainData(imgseq, imgtype, imgurl, content, width, height));

				// An empty page leaves isLoading true, which ends paging for this category.
				isLoading = false;
			}

			// Notifies the grid once per page, after all the items are added.
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		result.getString(Const.PROTOCOL_TYPE);

		// isLoading keeps its value, so after a failed page request scrolling sends no more
		// requests until setCategori resets it.
		CDialog.hideLoading();
	}
}
