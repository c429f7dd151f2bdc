/*
 * Backs a row of photo cells with a list of path strings that is held by reference. Changes the
 * caller makes to that list appear after notifyDataSetChanged. getView tags each cell's image and
 * delete button with an ImageAttachData carrying the path and position, so the caller's listeners
 * can tell which entry was tapped or removed. An empty path shows the add-photo image and hides
 * the delete button.
 */
package com.cydetra.snsemo.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.util.ImageLoader;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;

/**
 * GIF 로 만들 사진 목록. 빈 경로는 "추가" 칸이다.
 */
public class ImageAttachAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<String> mList;
	private ImageLoader mImageLoader;
	private View.OnClickListener mOnImageListener;
	private View.OnClickListener mOnImageDeleteListener;

	public ImageAttachAdapter(Activity activity, ArrayList<String> list, ImageLoader imageLoader) {
		mActivity = activity;
		mList = list;
		mImageLoader = imageLoader;
	}

	/**
	 * Read at bind time, so the listener must be set before cells are drawn; when it is null, taps
	 * do nothing.
	 */
	public void setOnImageListener(View.OnClickListener listener) {
		mOnImageListener = listener;
	}

	public void setOnImageDeleteListener(View.OnClickListener listener) {
		mOnImageDeleteListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh cell.
		View view = LayoutInflater.from(mActivity).inflate(R.layout.activity_write_attach_data, parent, false);
		ImageView img = (ImageView) view.findViewById(R.id.img_attach);
		View btnDel = view.findViewById(R.id.btn_attach_del);

		String path = mList.get(position);
		// The position is captured at bind time and stays stale until the cell is rebuilt after
		// the list changes.
		ImageAttachData data = new ImageAttachData(path, position);
		img.setTag(data);
		img.setOnClickListener(mOnImageListener);

		if (TextUtils.isEmpty(path)) {
			img.setImageResource(R.drawable.btn_add_photo);
			btnDel.setVisibility(View.GONE);
		} else {
			mImageLoader.DisplayImage("file://" + path, img, Utill.dp2px(mActivity, 70), R.drawable.placeholder);
			// Only non-empty entries get a tagged delete button.
			btnDel.setTag(data);
			btnDel.setOnClickListener(mOnImageDeleteListener);
		}
		return view;
	}

	public static class ImageAttachData {
		private String imgPath;
		private int position;

		public ImageAttachData(String imgPath, int position) {
			this.imgPath = imgPath;
			this.position = position;
		}

		public String getImgPath() {
			return imgPath;
		}

		public int getPosition() {
			return position;
		}
	}
}
