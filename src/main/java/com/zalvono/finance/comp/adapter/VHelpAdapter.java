/*
 * Builds a fixed help screen as an expandable list: the constructor fills thirteen groups, each
 * pairing a title string resource with a content string resource. Each group has exactly one
 * child, its content text. Group and child views reuse the convert view or inflate their layouts,
 * and both methods return the inner TextView rather than the inflated row. getChild and getChildId
 * both return the content resource id.
 */
package com.zalvono.finance.comp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zalvono.finance.comp.R;

import java.util.ArrayList;

public class VHelpAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Filled once in the constructor; no method adds or removes entries later.
	 */
	private ArrayList<VMap> data = new ArrayList<VMap>();
	private LayoutInflater mInflater;

	public VHelpAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
		data.add(new VMap(R.string.help_registe_title, R.string.help_registe_content));
		data.add(new VMap(R.string.help_login_title, R.string.help_login_content));
		data.add(new VMap(R.string.help_find_password_title, R.string.help_find_password_content));
		data.add(new VMap(R.string.help_product_list_title, R.string.help_product_list_content));
		data.add(new VMap(R.string.help_product_fee_title, R.string.help_product_fee_content));
		data.add(new VMap(R.string.help_product_compare_title, R.string.help_product_compare_content));
		data.add(new VMap(R.string.help_add_compare_title, R.string.help_add_compare_content));
		data.add(new VMap(R.string.help_history_compare_title, R.string.help_history_compare_content));
		data.add(new VMap(R.string.help_product_favorite_title, R.string.help_product_favorite_content));
		data.add(new VMap(R.string.help_more_app_title, R.string.help_more_app_content));
		data.add(new VMap(R.string.help_setting_person_title, R.string.help_setting_person_content));
		data.add(new VMap(R.string.help_setting_app_title, R.string.help_setting_app_content));
		data.add(new VMap(R.string.help_suggest_feedback_title, R.string.help_suggest_feedback_content));
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the content text of that group.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).getValueResId();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the content string resource id, so it differs between groups as long as
		// each group uses its own content resource.
		return data.get(groupPosition).getValueResId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = null;
		if (null != convertView) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.help_list_group, null);
		}

		// The expanded or collapsed drawable goes on the inflated row; the TextView returned below
		// is what the list shows.
		int gImage = isExpanded ? R.drawable.help_expand : R.drawable.help_collapse;
		view.setBackgroundResource(gImage);
		TextView tvGroup = (TextView) view.findViewById(R.id.tv_group);
		int gKey = this.data.get(groupPosition).getKey();
		// setText with an int treats gKey as a string resource id and loads its text.
		tvGroup.setText(gKey);
		// The TextView, not the row, is handed back, so a later convertView is that TextView;
		// findViewById also matches the view it is called on, so the lookup still finds it when it
		// carries the tv_group id.
		return tvGroup;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		if (null != convertView) {
			view = convertView;
		} else {
			view = mInflater.inflate(R.layout.help_list_child, null);
		}
		TextView tvChild = (TextView) view.findViewById(R.id.tv_child);
		// Like the group title, the content is a string resource id resolved by setText.
		int cVal = this.data.get(groupPosition).getValueResId();
		tvChild.setText(cVal);
		return tvChild;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Pairs two string resource ids: key is the group title and valueResId the help text shown as
	 * its single child.
	 */
	class VMap {
		private int key;
		private int valueResId;

		public VMap(int key, int valueResId) {
			this.key = key;
			this.valueResId = valueResId;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public int getValueResId() {
			return valueResId;
		}

		public void setValueResId(int valueResId) {
			this.valueResId = valueResId;
		}
	}

}
