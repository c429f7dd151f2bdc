/*
 * Shows an event popup with an image and a title taken from the launching intent. Pressing the
 * check button saves the current Utill.getNowTime() value in a preferences file named after the
 * popup's sequence. On a later launch, if the saved value equals getNowTime() again, the popup
 * closes itself. The close button just dismisses it.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.util.ImageLoader_new;
import com.cydetra.snsemo.util.Utill;

public class EventPopupActivity extends Activity {
	private String imgUrl = "";
	private String popSeq = "";

	ImageView img_close;
	ImageView btn_check;
	TextView txt_title;
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup_event);

		this.title = getIntent().getStringExtra("title");
		this.imgUrl = getIntent().getStringExtra("imgurl");
		this.popSeq = getIntent().getStringExtra("poseq");

		// finish() only schedules the close, so init() still runs on this pass and the screen
		// closes right after.
		if(getTimeINFO(popSeq)){
			finish();
		}

		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void init() {
		ImageView imgPopup = (ImageView) findViewById(R.id.img_event_popup);
		img_close = (ImageView)findViewById(R.id.img_close);
		btn_check = (ImageView)findViewById(R.id.btn_check);
		txt_title = (TextView)findViewById(R.id.txt_title);

		ImageLoader_new.getInstance().displayImage(this, imgUrl, imgPopup);

		// These three views get the listener but match no case in it, so tapping them does
		// nothing.
		findViewById(R.id.lay_event).setOnClickListener(mOnClickListener);
		findViewById(R.id.lay_event_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.img_event_popup).setOnClickListener(mOnClickListener);
		RelativeLayout image_modal = (RelativeLayout)findViewById(R.id.lay_event_back);
		findViewById(R.id.lay_event).setVisibility(View.VISIBLE);
		// Alpha 0x88 is 136 of 255, about 53% opaque black behind the popup.
		image_modal.setBackgroundColor(Color.parseColor("#88000000"));//액티비티 배경에 투명한 검은색

		img_close.setOnClickListener(mOnClickListener);
		btn_check.setOnClickListener(mOnClickListener);

		txt_title.setText(title);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.img_close: {
					finish();
					break;
				}
				case R.id.btn_check: {
					saveEventINFO(popSeq);
					btn_check.setImageResource(R.drawable.box_select_on);

					finish();
					break;
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void saveEventINFO(String popSeq){
		// Each popup sequence gets its own preferences file, e.g. "EVENT_POPUP12". clear() leaves
		// only timecheck, and commit() writes it before finish() runs.
		SharedPreferences pref = getSharedPreferences("EVENT_POPUP" + popSeq, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.putString("timecheck", Utill.getInstance(this).getNowTime());
		editor.commit();
	}

	public boolean getTimeINFO(String popSeq){
		SharedPreferences pref = getSharedPreferences("EVENT_POPUP" + popSeq, MODE_PRIVATE);
		// A popup that was never saved reads as the empty default.
		String timeInfo = pref.getString("timecheck", "");

		return timeInfo.equals(Utill.getInstance(this).getNowTime());
	}
}
