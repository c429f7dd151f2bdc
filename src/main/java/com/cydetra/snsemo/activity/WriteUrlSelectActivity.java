/*
 * Shows the image URLs passed in the intent as a two-column grid, under a title also taken from
 * the intent, with each item labelled by its 1-based number.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.adapter.WriteUrlAdapter_new;
import com.cydetra.snsemo.data.WriateUrlData;

import java.util.ArrayList;

public class WriteUrlSelectActivity extends Activity implements View.OnClickListener {

	public Activity mActivity;
	RecyclerView recyclerView;
	private WriteUrlAdapter_new mAdapter;
	private ArrayList<WriateUrlData> items;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_url_select);
		
		mActivity = this;
		initView();
	}

	private void initView() {
		items = new ArrayList<WriateUrlData>();
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Tells RecyclerView that item changes do not resize the view itself, so it can skip
		// relayout of the whole view.
		recyclerView.setHasFixedSize(true);
		
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mActivity, 2);
		recyclerView.setLayoutManager(mLayoutManager);
		
		mAdapter = new WriteUrlAdapter_new(mActivity, items);
		recyclerView.setAdapter(mAdapter);
		
		TextView txtView = (TextView) findViewById(R.id.txt_write_url_title);
		String title = getIntent().getStringExtra("title");
		txtView.setText(title);
		
		// A missing arrUrlImg extra yields null and the for-each below would throw, so callers
		// must pass the list.
		ArrayList<String> arrUrlImg = getIntent().getStringArrayListExtra("arrUrlImg");
		// Labels start at "#1": i++ yields the current number and then advances, so three URLs
		// become "#1", "#2", "#3".
		int i = 1;
		for (String url : arrUrlImg) {
			items.add(new WriateUrlData("#"+i++ , url));
		}
		mAdapter.notifyDataSetChanged();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
