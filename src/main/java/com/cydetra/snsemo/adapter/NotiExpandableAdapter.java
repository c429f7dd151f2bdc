/*
 * Drives an expandable list of notices. Each group row shows a notice's title and start date, with
 * an arrow whose image follows the expanded state. Each group has one child that renders the
 * notice body as HTML in a WebView. While drawing group rows, the adapter also records the last
 * group drawn as expanded in m_nExpandablePosition, which callers can read or overwrite. The list
 * is the caller's own object, held by reference.
 */
package com.cydetra.snsemo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydetra.snsemo.R;
import com.cydetra.snsemo.data.NotiData;

import java.util.ArrayList;

public class NotiExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<NotiData> groupList = null;
	private LayoutInflater inflater	= null;
	private ViewHolder viewHolder = null;
	/**
	 * -1 means no group is recorded as expanded. It changes only in getGroupView and
	 * setExpandablePosition.
	 */
	private int m_nExpandablePosition = -1;

	public NotiExpandableAdapter(Context c, ArrayList<NotiData> list) {
		inflater = LayoutInflater.from(c);
		groupList = list;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every notice has exactly one child: its body.
		return 1;
	}

	@Override
	public NotiData getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No child object is returned, because getChildView reads the body from the group's
		// NotiData.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is simply the position.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled view is reused only if it carries a holder. Otherwise a new row is inflated
		// and tagged.
		if(v != null && v.getTag() != null) {
			viewHolder = (ViewHolder)v.getTag();
		} else {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.activity_notice_group_data, parent, false);

			viewHolder.llContent = (LinearLayout)v.findViewById(R.id.LinearLayout_notice_group_item_content);
			viewHolder.tvTitle = (TextView)v.findViewById(R.id.tv_notice_group_item_text);
			viewHolder.tvDate = (TextView)v.findViewById(R.id.tv_notice_group_item_date);
			viewHolder.ivArrow = (ImageView)v.findViewById(R.id.ImageView_notice_group_item_arrow);
			v.setTag(viewHolder);
		}

		viewHolder.llContent.setVisibility(View.VISIBLE);
		if(isExpanded) {
			viewHolder.ivArrow.setImageResource(R.drawable.right_b_down);
			// Drawing an expanded group records it. A collapsed row clears the record only if it
			// is the recorded group. For example, with 2 recorded, drawing group 5 collapsed
			// leaves 2.
			m_nExpandablePosition = groupPosition;
		} else {
			viewHolder.ivArrow.setImageResource(R.drawable.right_b);
			if(m_nExpandablePosition == groupPosition) {
				m_nExpandablePosition = -1;
			}
		}
		viewHolder.tvTitle.setText(groupList.get(groupPosition).getNotititle());
		viewHolder.tvDate.setText(groupList.get(groupPosition).getStartdate());

		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// The child view is inflated fresh on every call, with no parent.
		View v = inflater.inflate(R.layout.activity_notice_child_data, null);
		WebView web_notiDetail = (WebView)v.findViewById(R.id.web_note_detail);
		// The row background shows through.
		web_notiDetail.setBackgroundColor(Color.TRANSPARENT);
		web_notiDetail.getSettings().setDefaultTextEncodingName("UTF-8");

		String notitcont = groupList.get(groupPosition).getNoticont();
		// A null or empty body leaves the WebView blank.
		if(notitcont != null && notitcont.length() > 0) {
			// On versions above ICE_CREAM_SANDWICH the charset goes in the MIME type and the
			// encoding argument is null. Older versions take "UTF-8" as the encoding argument.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				web_notiDetail.loadData(notitcont, "text/html; charset=UTF-8", null);
			} else {
				web_notiDetail.loadData(notitcont, "text/html", "UTF-8");
			}
		}

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public int getExpandablePosition() {
		return m_nExpandablePosition;
	}

	public void setExpandablePosition(int m_nExpandablePosition) {
		this.m_nExpandablePosition = m_nExpandablePosition;
	}

	/**
	 * Caches a group row's views in the row's tag.
	 */
	class ViewHolder {
		public LinearLayout llContent;
		public TextView tvTitle;
		public TextView tvDate;
		public ImageView ivArrow;
	}

}
