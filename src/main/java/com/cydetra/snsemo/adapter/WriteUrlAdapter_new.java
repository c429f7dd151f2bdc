/*
 * Shows WriateUrlData items as square tiles, each with a name and an image loaded from its URL.
 * Each view gets its size when it is created, and binding sets the content. Tapping a tile stores
 * that tile's image URL in the static Const.outerUrl and finishes the host activity.
 */
package com.cydetra.snsemo.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.data.WriateUrlData;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.util.ImageLoader_new;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;

public class WriteUrlAdapter_new extends RecyclerView.Adapter<WriteUrlViewHolder> {

	private ArrayList<WriateUrlData> mList = null;
	/**
	 * Only one view type exists, so every holder uses the same layout.
	 */
	private static final int ITEM_VIEW_TYPE_ITEM = 1;

	private RelativeLayout.LayoutParams mParams;

	private Activity mActivity;

	public WriteUrlAdapter_new(Activity activity, ArrayList<WriateUrlData> items) {
		mActivity = activity;
		mList = items;
	}

	@Override
	public WriteUrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;

			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_write_url_select_data, parent, false);
			mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// A third of getDeviceWidth's result minus dp2px(6), using integer division, with the
			// height copying the width so the tile is square. For example, if they return 1080 and
			// 18, each tile is 342 by 342.
			mParams.width = Utill.getDeviceWidth(mActivity)/3 - Utill.dp2px(mActivity, 6);
			mParams.height = mParams.width;
			view.setLayoutParams(mParams);
			return new WriteUrlViewHolder(view);
	}

	@Override
	public void onBindViewHolder(WriteUrlViewHolder holder, int position) {

		// With no list nothing is bound, and the holder keeps its previous content.
		if(mList != null) {

		} else {
			return;
		}

			WriateUrlData data = mList.get(position);
			final String name = data.getName();
			final String imgUrl = data.getImgUrl();

			// The listener keeps this item's imgUrl, so a tap stores the URL shown on that tile.
			holder.lay_write_url.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// A static field, so the value stays set after this activity ends.
					Const.outerUrl = imgUrl;
					mActivity.finish();
				}
			});

			holder.txt_write_url.setText(name);

			ImageLoader_new imgLoader = ImageLoader_new.getInstance();
			imgLoader.displayImage(mActivity, imgUrl, holder.img_write_url);
	}

	@Override
	public int getItemViewType(int position) {
		return ITEM_VIEW_TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

}
