/*
 * Shows fee entries as an expandable list: each Entry is one group headed by its title, and each
 * string in its content array is one child row. All views are plain TextViews built in code, not
 * inflated. Child views reuse the convert view, while a group header is created anew on every
 * call. The header background switches between the expand and collapse drawables by the group's
 * state.
 */
package com.zalvono.finance.comp.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.activities.SpecialFeeActivity.Entry;

import java.util.List;

public class SpecialFeeAdapter extends BaseExpandableListAdapter {

	private List<Entry> data;

	private Activity act;

	public SpecialFeeAdapter(List<Entry> data, Activity act) {
		this.data = data;
		this.act = act;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole Entry for the group, not the single child string.
		return data.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Entry list = data.get(groupPosition);
		TextView tv;
		if (convertView == null) {
			tv = new TextView(act);
		} else {
			tv = (TextView) convertView;
		}
		// The setPadding two lines below replaces this one, so children end up with a left padding
		// of 40.
		tv.setPadding(10, 0, 10, 0);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setPadding(40, 0, 10, 0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.parseColor("#888888"));
		tv.setText(list.content[childPosition]);
		return tv;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (data != null) {
			Entry list = data.get(groupPosition);
			// One child per string in the entry's content array; zero when the data list is null.
			return list.content.length;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group headers get list layout params filling the parent, and a new TextView each time,
		// so the convert view is ignored.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView tv = new TextView(act);
		tv.setLayoutParams(lp);
		tv.setPadding(20, 0, 10, 0);
		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setText(data.get(groupPosition).title);
		if (isExpanded) {
			tv.setBackgroundResource(R.drawable.fee_expand);
		} else {
			tv.setBackgroundResource(R.drawable.fee_collapse);
		}
		return tv;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
