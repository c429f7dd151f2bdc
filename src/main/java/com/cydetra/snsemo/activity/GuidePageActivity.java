/*
 * Shows a swipeable tutorial whose image set is picked by the intent's "type" extra, "1" to "4",
 * with 4, 6, 8 and 6 pages. The pager adapter builds one ImageView per page from the matching
 * drawable array. A page-change listener calls setSelect to update two text lines: a fixed heading
 * from index 0 of the matching title list and a caption from index position + 1. The title lists
 * are loaded from string resources before the pager is set up, and both the activity and the
 * adapter read the type string.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;

import java.util.ArrayList;

public class GuidePageActivity extends Activity {
	private Activity mActivity;

	private ViewPager mPager;

	private LinearLayout layout_finish;
	private TextView textView_title_1, textView_title_2;

	/**
	 * Replaced in onCreate by the "type" extra; the extra must be present, since every branch
	 * calls type.equals on it.
	 */
	private String type = "main"; // main, 1, 2, 3, 4

	/**
	 * Each image array lines up with a title list that holds one extra leading entry: page i shows
	 * image i and caption i + 1.
	 */
	private int[] img1 = {R.drawable.tuto1_1,
			R.drawable.tuto1_2,
			R.drawable.tuto1_3,
			R.drawable.tuto1_4};

	private int[] img2 = {R.drawable.tuto2_1,
			R.drawable.tuto2_2,
			R.drawable.tuto2_3,
			R.drawable.tuto2_4,
			R.drawable.tuto2_5,
			R.drawable.tuto2_6};

	private int[] img3 = {R.drawable.tuto3_1,
			R.drawable.tuto3_2,
			R.drawable.tuto3_3,
			R.drawable.tuto3_4,
			R.drawable.tuto3_5,
			R.drawable.tuto3_6,
			R.drawable.tuto3_7,
			R.drawable.tuto3_8};

	private int[] img4 = {R.drawable.tuto4_1,
			R.drawable.tuto4_2,
			R.drawable.tuto4_3,
			R.drawable.tuto4_4,
			R.drawable.tuto4_5,
			R.drawable.tuto4_6};

	/**
	 * Index 0 of each list is the heading and the rest are per-page captions, so each list must
	 * hold at least one more item than its image array (now 5, 7, 9 and 7).
	 */
	ArrayList<String> arrTitle_1 = new ArrayList<String>();
	ArrayList<String> arrTitle_2 = new ArrayList<String>();
	ArrayList<String> arrTitle_3 = new ArrayList<String>();
	ArrayList<String> arrTitle_4 = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		// Set before init, because the adapter creates each page's ImageView with mActivity.
		mActivity = this;

		type = getIntent().getStringExtra("type");

		init();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void init() {
		// Titles are loaded first so that setSelect(0) at the end of init can read them.
		setLanguageInit();

		textView_title_1 = (TextView)findViewById(R.id.title_1);
		textView_title_2 = (TextView)findViewById(R.id.title_2);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new PagerAdapterClass(mActivity));
		mPager.setCurrentItem(0);
		// ViewPager raises limits below 1 to 1, so the pages next to the current one are still
		// kept built.
		mPager.setOffscreenPageLimit(0);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int i) {
				setSelect(i);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// The listener is attached after setCurrentItem(0), so page 0 gets no callback; this call
		// fills its titles.
		setSelect(0);
	}

	private void setLanguageInit(){
		// 다국어
		arrTitle_1.add(this.getString(R.string.str_use_1_0));
		arrTitle_1.add(this.getString(R.string.str_use_1_1));
		arrTitle_1.add(this.getString(R.string.str_use_1_2));
		arrTitle_1.add(this.getString(R.string.str_use_1_3));
		arrTitle_1.add(this.getString(R.string.str_use_1_4));

		arrTitle_2.add(this.getString(R.string.str_use_2_0));
		arrTitle_2.add(this.getString(R.string.str_use_2_1));
		arrTitle_2.add(this.getString(R.string.str_use_2_2));
		arrTitle_2.add(this.getString(R.string.str_use_2_3));
		// Set 2 reuses set 1's last three captions for its last three pages; sets 3 and 4 reuse
		// some of them the same way.
		arrTitle_2.add(this.getString(R.string.str_use_1_2));
		arrTitle_2.add(this.getString(R.string.str_use_1_3));
		arrTitle_2.add(this.getString(R.string.str_use_1_4));

		arrTitle_3.add(this.getString(R.string.str_use_3_0));
		arrTitle_3.add(this.getString(R.string.str_use_3_1));
		arrTitle_3.add(this.getString(R.string.str_use_3_2));
		arrTitle_3.add(this.getString(R.string.str_use_3_3));
		arrTitle_3.add(this.getString(R.string.str_use_3_4));
		arrTitle_3.add(this.getString(R.string.str_use_3_5));
		arrTitle_3.add(this.getString(R.string.str_use_3_6));
		arrTitle_3.add(this.getString(R.string.str_use_1_3));
		arrTitle_3.add(this.getString(R.string.str_use_1_4));

		arrTitle_4.add(this.getString(R.string.str_use_4_0));
		arrTitle_4.add(this.getString(R.string.str_use_4_1));
		arrTitle_4.add(this.getString(R.string.str_use_4_2));
		arrTitle_4.add(this.getString(R.string.str_use_4_3));
		arrTitle_4.add(this.getString(R.string.str_use_1_2));
		arrTitle_4.add(this.getString(R.string.str_use_1_3));
		arrTitle_4.add(this.getString(R.string.str_use_1_4));
	}

	/**
	 * Each loop only acts when i equals position, which is the same as indexing directly while
	 * position is inside the array. Example: type "3", position 2 sets the heading to str_use_3_0
	 * and the caption to arrTitle_3.get(3), which is str_use_3_3.
	 */
	private void setSelect(int position) {
		if(type.equals("1")){
			for (int i = 0; i<img1.length; i++) {
				if (position == i) {
					String title = arrTitle_1.get(0);
					String title_1 = arrTitle_1.get(i+1);

					textView_title_1.setText(title);
					textView_title_2.setText(title_1);
				}
			}
		}else if(type.equals("2")){
			for (int i = 0; i<img2.length; i++) {
				if (position == i) {
					String title = arrTitle_2.get(0);
					String title_1 = arrTitle_2.get(i+1);

					textView_title_1.setText(title);
					textView_title_2.setText(title_1);
				}
			}

		}else if(type.equals("3")){
			for (int i = 0; i<img3.length; i++) {
				if (position == i) {
					String title = arrTitle_3.get(0);
					String title_1 = arrTitle_3.get(i+1);

					textView_title_1.setText(title);
					textView_title_2.setText(title_1);
				}
			}

		}else if(type.equals("4")){
			for (int i = 0; i<img4.length; i++) {
				if (position == i) {
					String title = arrTitle_4.get(0);
					String title_1 = arrTitle_4.get(i+1);

					textView_title_1.setText(title);
					textView_title_2.setText(title_1);
				}
			}

		}
	}

	private class PagerAdapterClass extends PagerAdapter {
		private LayoutInflater mInflater;

		public PagerAdapterClass(Context c) {
			super();
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			// Types other than "1" to "4", including the initial "main", report 4 pages.
			int size = 4;

			if(type.equals("1")){
				size = img1.length;
			}else if(type.equals("2")){
				size = img2.length;
			}else if(type.equals("3")){
				size = img3.length;
			}else if(type.equals("4")){
				size = img4.length;
			}

			return size;
		}

		/**
		 * Uses the same index match as setSelect: page position gets that array's drawable as its
		 * background. The view is added to the pager and returned as the page key, which
		 * isViewFromObject then compares by identity.
		 */
		@Override
		public Object instantiateItem(View pager, int position) {
			View v = null;
			if(type.equals("1")){
				for (int i = 0; i<img1.length; i++) {
					if (position == i) {
						v = new ImageView(mActivity);
						v.setBackgroundResource(img1[i]);
					}
				}
			}else if(type.equals("2")){
				for (int i = 0; i<img2.length; i++) {
					if (position == i) {
						v = new ImageView(mActivity);
						v.setBackgroundResource(img2[i]);
					}
				}

			}else if(type.equals("3")){
				for (int i = 0; i<img3.length; i++) {
					if (position == i) {
						v = new ImageView(mActivity);
						v.setBackgroundResource(img3[i]);
					}
				}

			}else if(type.equals("4")){
				for (int i = 0; i<img4.length; i++) {
					if (position == i) {
						v = new ImageView(mActivity);
						v.setBackgroundResource(img4[i]);
					}
				}

			}

			((ViewPager) pager).addView(v, 0);

			return v;
		}

		/**
		 * Removes the view that instantiateItem handed out when the pager drops that page.
		 */
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) { return pager == obj; }

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}

		/**
		 * Returning null saves no adapter state, so restoreState has nothing to restore.
		 */
		@Override
		public Parcelable saveState() { return null; }

		@Override
		public void startUpdate(View arg0) {}

		@Override
		public void finishUpdate(View arg0) {}
	}
}
