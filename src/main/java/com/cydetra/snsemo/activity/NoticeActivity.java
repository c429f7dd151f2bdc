/*
 * Shows notices in an expandable list, loading them page by page and marking each one read when it
 * is opened. setProtocol raises pageNo, requests that page and locks the list; onTaskComplete
 * appends the returned notices and unlocks. An empty page sets isFinish, after which no further
 * page is requested. The scroll listener near the end of the list and a tap on the group just past
 * the last notice both ask for the next page. Expanding an unread group collapses any open one,
 * sets its readyn to "Y" locally and sends req_NOTICE_0020 with its notiseq.
 */
package com.cydetra.snsemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.adapter.NotiExpandableAdapter;
import com.cydetra.snsemo.data.NotiData;
import com.cydetra.snsemo.lib.Const;
import com.cydetra.snsemo.network.DoneTaskListener;
import com.cydetra.snsemo.network.Protocol;
import com.cydetra.snsemo.util.CDialog;
import com.cydetra.snsemo.util.Utill;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements DoneTaskListener, View.OnClickListener {
	
	private Activity mActivity = null;
	
	/**
	 * Holds the last page requested; init sets it to 0, so the first setProtocol asks for page 1.
	 */
	private int pageNo	 				= -1;

	private ExpandableListView	list_Noti	= null;		// 공지사항
	private ArrayList<NotiData>	m_arrayNotiItem	= null;	// 공지사항 데이터
	private NotiExpandableAdapter	mAdapter	= null;	// 공지사항 어댑터

	/**
	 * Set once a page comes back empty; from then on setProtocol sends nothing.
	 */
	private boolean				isFinish	= false;			// 공지사항 데이터 끊기 확인
	/**
	 * True while a request is in flight, so onScroll does not send another one.
	 */
	private boolean				m_isLockListView = false;	// 스크롤 락
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utill.getInstance(this).setGoogleAnalytics( this, "Notice" );
		
		setContentView(R.layout.activity_notice);
		
		mActivity = this;
		
		init();
		setProtocol();
	}
	
	private void init(){
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		pageNo	 			= 0;
		
		list_Noti			= (ExpandableListView)findViewById( R.id.list_notification );
		m_arrayNotiItem		= new ArrayList<NotiData>();
		
		list_Noti.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// A group position equal to the notice count is the one after the last notice, so
				// tapping it loads the next page; returning true keeps that group from expanding.
				if( groupPosition == m_arrayNotiItem.size() ){
					setProtocol();
					
					return true;
				}
				return false;
			}
		});
		
		list_Noti.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				
				return false;
			}
		});
		
		list_Noti.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override				
			public void onGroupExpand(int groupPosition) {
				
				// 이미 열려 있는 그룹이 있다면 닫는다
				int nExpandable= mAdapter.getExpandablePosition();
				if( nExpandable > -1 ){
					list_Noti.collapseGroup(nExpandable);
				}
				
				
				// Scrolls the group just opened to the top of the list.
				list_Noti.setSelectionFromTop(groupPosition, 0);
				
				// Only unread notices trigger the read request, so reopening a notice sends
				// nothing more.
				if( m_arrayNotiItem.get(groupPosition).getReadyn().equals("N")) {
					
					m_arrayNotiItem.get(groupPosition).setReadyn("Y");
					mAdapter.notifyDataSetChanged();
					setProtocolRead(m_arrayNotiItem.get(groupPosition).getNotiseq());
				}
			}
		});
		
		list_Noti.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				
			}
		});
		
		list_Noti.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
				if( m_arrayNotiItem.size() == 0 ){
                	return;
                }
                
                // Loads once the first visible row reaches the last screenful: 20 rows with 8
                // visible gives count 11, so firstVisibleItem 11 or more asks for the next page.
                // The totalItemCount-1 check skips a list of a single row.
                int count = totalItemCount - 1 - visibleItemCount;
                if(firstVisibleItem >= count && totalItemCount-1 != 0 && !m_isLockListView) {
                	setProtocol();
                }
			}
		});
		

		mAdapter = new NotiExpandableAdapter(mActivity, m_arrayNotiItem);
		list_Noti.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			mActivity.finish();
			break;
			
		}
	}

	
	private void setProtocol(){
		
		if( !isFinish ){
			CDialog.showLoading(mActivity);
			m_isLockListView = true;
						
			pageNo++;
			// The page number is sent to the server as a decimal string.
			Protocol.getInstance(mActivity).req_NOTICE_0010(mActivity, Integer.toString(pageNo));
		}
	}
	
	private void setProtocolRead(String notiseq){

		// A read request also locks paging until its reply arrives.
		m_isLockListView = true;
		Protocol.getInstance(mActivity).req_NOTICE_0020(mActivity, notiseq);
	}

	@Override
	public void onTaskComplete(JSONObject result) throws JSONException {
		
		
		String protocolType	= result.getString(Const.PROTOCOL_TYPE);
		
		CDialog.hideLoading();
		
		if( Const.PROTOCOL_NOT_0010.equals(protocolType) ){
			
			JSONObject 		data 	= result.getJSONObject("data");
			JSONArray		arr		= data.getJSONArray("notilist");
			
			
			// An empty page stops paging and returns before the unlock at the end, so
			// m_isLockListView stays true.
			if( arr.length() == 0 ){
				isFinish = true;
				return;
			}
			
			list_Noti.setVisibility(View.VISIBLE);
			
			for( int i = 0; i < arr.length(); i++ ){
				JSONObject 	idata = arr.getJSONObject(i);
				
				NotiData item = new NotiData();
				
				item.setNotiseq		(idata.getString("notiseq"));
				item.setNotititle(idata.getString("notititle"));
				item.setNoticont(idata.getString("noticont"));
				item.setStartdate(idata.getString("startdate"));
				item.setNotitype(idata.getString("notitype"));
				item.setEventtype(idata.getString("eventtype"));
				item.setCaptype(idata.getString("captype"));
				item.setReadyn(idata.getString("readyn"));
				

				
				
				m_arrayNotiItem.add(item);
			}
			mAdapter.notifyDataSetChanged();
			
		}
		else if( Const.PROTOCOL_NOT_0020.equals(protocolType) ){

		}

		// Reached for every reply except an empty notice page, releasing the scroll lock.
		m_isLockListView = false;
	}

	@Override
	public void onTaskError(JSONObject result) throws JSONException {
		
		CDialog.hideLoading();
		
		// A failed page is asked for again on the next scroll.
		if( Const.PROTOCOL_NOT_0010.equals(result.getString(Const.PROTOCOL_TYPE)) ){
			pageNo--;
		}
		
		m_isLockListView = false;
	}
}
