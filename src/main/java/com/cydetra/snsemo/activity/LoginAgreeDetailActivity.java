/*
 * Displays two agreement pages as tabs, each in its own WebView, with only the selected page
 * visible. initView reads the "mode", "url_1" and "url_2" extras, loads both URLs at once and
 * turns "mode" into the starting tab index nTab. Every click goes through one shared listener that
 * updates nTab and then redraws through setTabState, so the visible tab always follows nTab alone.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;

public class LoginAgreeDetailActivity  extends Activity
{
private Activity mActivity;

/**
 * Selected tab index: 0 shows the first page and 1 the second. Any other value leaves both labels
 * styled as unselected and both WebViews hidden.
 */
private  int      nTab = 0;

private LinearLayout  lay_tab1 = null;
private LinearLayout  lay_tab2 = null;
	
private TextView     tv_Tab1 = null;
private TextView     tv_Tab2 = null;

private WebView      web_Tab1 = null;
private WebView      web_Tab2 = null;

/*******************************************************************************
 * onCreate
 ******************************************************************************/
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_login_agree_detail);
	mActivity = this;
	initView();
}


/*******************************************************************************
 * back btn event
 ******************************************************************************/
private void clickBackBtn()
{
	mActivity.finish();
}

/*******************************************************************************
 * init
 ******************************************************************************/
private void initView()
{
	
	findViewById(R.id.btn_back).setOnClickListener(mOnClickListenr);
	String mode  = getIntent().getExtras().getString("mode");
	String url_1 = getIntent().getExtras().getString("url_1");
	String url_2 = getIntent().getExtras().getString("url_2");

	lay_tab1 = (LinearLayout)findViewById(R.id.lay_Tab1);
	lay_tab2 = (LinearLayout)findViewById(R.id.lay_Tab2);
	
	tv_Tab1   = (TextView)findViewById(R.id.tv_tab1);
	tv_Tab2   = (TextView)findViewById(R.id.tv_tab2);
	
	web_Tab1 = (WebView)findViewById(R.id.web_Tab1);
	web_Tab2 = (WebView)findViewById(R.id.web_Tab2);
	
	lay_tab1.setOnClickListener(mOnClickListenr);
	lay_tab2.setOnClickListener(mOnClickListenr);	
	
	// Both pages start loading here, so a later tab switch only changes visibility and never
	// reloads a page.
	web_Tab1.loadUrl(url_1);
	web_Tab2.loadUrl(url_2);
	
	try
	{
		// For example, "1" selects the second tab. A null or non-numeric mode throws
		// NumberFormatException, which is swallowed, so nTab keeps its default of 0.
		nTab = Integer.parseInt(mode);
	}
	catch(Exception e)
	{
		
	}
	
	setTabState();	
}

/*******************************************************************************
 * 텝설정
 ******************************************************************************/
private void setTabState()
{
	// dark gray for the unselected tabs
	tv_Tab1.setTextColor(0xFF646464);
	tv_Tab2.setTextColor(0xFF646464);

	// Typeface.create with NORMAL strips the bold from the previously selected label. Without this
	// reset, both labels would stay bold after a switch.
	tv_Tab1.setTypeface(Typeface.create(tv_Tab1.getTypeface(), Typeface.NORMAL));
	tv_Tab2.setTypeface(Typeface.create(tv_Tab2.getTypeface(), Typeface.NORMAL));
	
	
	// Both pages are hidden first, so the switch below only has to reveal the selected one.
	web_Tab1.setVisibility(View.GONE);
	web_Tab2.setVisibility(View.GONE);
	
	switch(nTab)
	{
		case 0 :
			tv_Tab1.setTextColor(Color.BLACK);
			tv_Tab1.setTypeface(tv_Tab1.getTypeface(), Typeface.BOLD);
			web_Tab1.setVisibility(View.VISIBLE);
			break;
			
		case 1 :
			tv_Tab2.setTextColor(Color.BLACK);
			tv_Tab2.setTypeface(tv_Tab2.getTypeface(), Typeface.BOLD);
			web_Tab2.setVisibility(View.VISIBLE);
			break;			
	}
}

	
/*******************************************************************************
 * OnClickListener
 ******************************************************************************/
private android.view.View.OnClickListener mOnClickListenr = new android.view.View.OnClickListener()
{
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			clickBackBtn();
			break;

		case R.id.lay_Tab1 :
			nTab = 0;
			break;
			
		case R.id.lay_Tab2 :
			nTab = 1;
			break;			
		}
		
		// Runs after every click, including the back button, where it restyles the tabs after
		// finish has already been requested.
		setTabState();
	}
};
}
