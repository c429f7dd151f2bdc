/*
 * Holds the tile layout, image and name views of one URL tile. They are looked up once when the
 * holder is created, so each bind reuses them without searching the view tree again.
 */
package com.cydetra.snsemo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;

class WriteUrlViewHolder extends RecyclerView.ViewHolder {

	LinearLayout lay_write_url;
	ImageView img_write_url;
	TextView txt_write_url;

	public WriteUrlViewHolder(View itemView) {
		super(itemView);

		lay_write_url = (LinearLayout)itemView.findViewById(R.id.lay_write_url);
		img_write_url	= (ImageView)itemView.findViewById(R.id.img_write_url);
		txt_write_url	= (TextView)itemView.findViewById(R.id.txt_write_url);
	}
}
