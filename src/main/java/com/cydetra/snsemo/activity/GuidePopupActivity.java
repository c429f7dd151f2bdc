/*
 * Shows a guide menu popup in which each of four entries opens GuidePageActivity with a "type"
 * extra from "1" to "4" and closes the popup, while the back control only closes it.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cydetra.snsemo.R;

public class GuidePopupActivity extends Activity implements View.OnClickListener{

		
	private Activity mActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_popup);
		
		mActivity = this;
		
		init();
	}
	
	private void init( ){
		findViewById(R.id.id_gpop_1).setOnClickListener(this);
		findViewById(R.id.id_gpop_2).setOnClickListener(this);
		findViewById(R.id.id_gpop_3).setOnClickListener(this);
		findViewById(R.id.id_gpop_4).setOnClickListener(this);
		
		findViewById(R.id.id_gpop_back).setOnClickListener( this );

	}
	
	@Override
	public void onClick(View v) {
		
		
		// Each guide entry finishes this popup right after starting the page, so backing out of
		// the guide page does not return to this menu.
		switch (v.getId()) {
		case R.id.id_gpop_back:
			finish();
			break;
		case R.id.id_gpop_1:
			{
				Intent i = new Intent( this, GuidePageActivity.class );
				i.putExtra("type", "1");
				startActivity( i );
				finish();
			}
			break;
		case R.id.id_gpop_2:
			{
				Intent i = new Intent( this, GuidePageActivity.class );
				i.putExtra("type", "2");
				startActivity( i );
				finish();
			}
			break;
		case R.id.id_gpop_3:
			{
				Intent i = new Intent( this, GuidePageActivity.class );
				i.putExtra("type", "3");
				startActivity( i );
				finish();
			}
			break;
		case R.id.id_gpop_4:
			{
				Intent i = new Intent( this, GuidePageActivity.class );
				i.putExtra("type", "4");
				startActivity( i );
				finish();
			}
			break;
		default:
			break;
		}
	}
}
