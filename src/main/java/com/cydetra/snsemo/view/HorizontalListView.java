/*
 * A HorizontalScrollView that holds a single LinearLayout. setAdapter registers a DataSetObserver,
 * and fill rebuilds every child from the adapter both on that call and on each data change. Views
 * are never recycled, because getView always receives null.
 */
package com.cydetra.snsemo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 어댑터의 뷰를 가로로 늘어놓는 스크롤 목록. 데이터가 바뀌면 다시 만든다.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout mLayout;
	private ListAdapter mAdapter;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLayout = new LinearLayout(context);
		// A HorizontalScrollView takes one direct child, so all items go into mLayout.
		addView(mLayout);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaches the old adapter so its changes stop rebuilding this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// The adapter must be non-null, because it is dereferenced right away.
		mAdapter.registerDataSetObserver(mObserver);
		fill();
	}

	private void fill() {
		mLayout.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mLayout.addView(mAdapter.getView(i, null, mLayout));
		}
	}
}
