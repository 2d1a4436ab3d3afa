/*
 * Feeds a list view with saved comparison records, one row per record, showing its creation date
 * and up to three product name and company pairs. The constructor swaps a null list for an empty
 * one, so getCount and getItem work on an empty history, but setmAllHistory stores whatever it is
 * given. getView reuses the row view it is handed or inflates a new one, then splits the record's
 * comma-separated names and companies into the A, B and C slots.
 */
package com.zalvono.finance.comp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.CompareHistory;

import java.util.ArrayList;
import java.util.List;

public class HistoryContrastAdapter extends BaseAdapter {

	private LayoutInflater lInflater;

	private List<CompareHistory> mAllHistory;

	public HistoryContrastAdapter(Context context, List<CompareHistory> allHistory) {
		lInflater = LayoutInflater.from(context);
		mAllHistory = allHistory;
		if (allHistory == null) {
			mAllHistory = new ArrayList<CompareHistory>();
		}
	}

	@Override
	public int getCount() {
		return mAllHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mAllHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a key of the record, so it shifts when records are added
		// or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = lInflater.inflate(R.layout.historycontrast_listview_item, null);
		}
		TextView tv_productnameA = (TextView) view.findViewById(R.id.tv_product_name_A);
		TextView tv_productnameB = (TextView) view.findViewById(R.id.tv_product_name_B);
		TextView tv_productnameC = (TextView) view.findViewById(R.id.tv_product_name_C);

		TextView tv_companyA = (TextView) view.findViewById(R.id.tv_company_A);
		TextView tv_companyB = (TextView) view.findViewById(R.id.tv_company_B);
		TextView tv_companyC = (TextView) view.findViewById(R.id.tv_company_C);
		TextView tv_datetime = (TextView) view.findViewById(R.id.tv_date);
		CompareHistory compareHistory = mAllHistory.get(position);
		tv_datetime.setText(compareHistory.getCreateDate());
		String productNames = compareHistory.getProductNames();
		String productCompanies = compareHistory.getProductCompanies();
		// Names and companies are comma-separated and matched by position. For example, "X,Y" with
		// "P,Q" fills the A and B slots and empties C, which a reused row view may still hold.
		String[] nameArr = productNames.split(",");
		String[] comArr = productCompanies.split(",");
		// Slot A is always filled from the first element, since split returns at least one
		// element.
		tv_productnameA.setText(nameArr[0]);
		tv_companyA.setText(comArr[0]);
		tv_productnameB.setText(nameArr.length >= 2 ? nameArr[1] : "");
		// The B and C company slots are guarded by the count of names, not of companies, so the
		// companies string needs at least as many entries as the names string.
		tv_companyB.setText(nameArr.length >= 2 ? comArr[1] : "");
		tv_productnameC.setText(nameArr.length >= 3 ? nameArr[2] : "");
		tv_companyC.setText(nameArr.length >= 3 ? comArr[2] : "");
		return view;
	}

	public List<CompareHistory> getmAllHistory() {
		return mAllHistory;
	}

	/**
	 * Stores the list as given, null included, and does not call notifyDataSetChanged, so the
	 * caller must do that to refresh the list.
	 */
	public void setmAllHistory(List<CompareHistory> mAllHistory) {
		this.mAllHistory = mAllHistory;
	}

}
