/*
 * Wraps an inflated layout whose ListView shows the keyword of each SearchHistory in a list
 * supplied by the caller. The class is not a View itself: callers take getView(), add it to a
 * FrameLayout with getParams(), and play getShowAction() or getHideAction() on it. The visible
 * flag is only stored for them. The inner adapter reads the caller's list by reference on every
 * call, so later changes to that list appear once the adapter is told to refresh.
 */
package com.zalvono.finance.comp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.adapter.ProductViews;
import com.zalvono.finance.comp.beans.SearchHistory;

import java.util.List;

public class SearchKeywordView {
	private Context context;
	private View view;
	private List<SearchHistory> searchHistorys;
	private FrameLayout.LayoutParams fl_params;
	private Animation showAction;
	private Animation hideAction;
	private boolean visible = false;
	private ListView listview;

	public SearchKeywordView(Context context, List<SearchHistory> searchHistorys) {
		this.context = context;
		this.searchHistorys = searchHistorys;
		view = View.inflate(context, R.layout.searchkeyword_listview, null);
		init();
	}

	public void init() {
		listview = (ListView) view.findViewById(R.id.searchkeyword_listview);
		SearchKeywordAdapter skAdapter = new SearchKeywordAdapter(context);
		listview.setAdapter(skAdapter);
	}

	/**
	 * Builds new wrap-content FrameLayout parameters on each call rather than reusing one
	 * instance.
	 */
	public ViewGroup.LayoutParams getParams() {
		fl_params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		return fl_params;
	}

	public Animation getShowAction() {
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// The returned animation is this scale, which grows the height from 0 to full over 500 ms.
		// Its pivot at the top-left corner keeps the top edge fixed, so the list unrolls downward.
		showAction = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f,   
                Animation.RELATIVE_TO_SELF, 0.0f);
		showAction.setDuration(500);
		return showAction;
	}

	public Animation getHideAction() {
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
		// Mirror of the show animation: the height shrinks from full to 0 toward the fixed top
		// edge, also over 500 ms.
		hideAction = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f,   
                Animation.RELATIVE_TO_SELF, 0.0f);
		hideAction.setDuration(500);
		return hideAction;
	}

	public void setHideAction() {
		this.hideAction = null;
	}

	public void setShowAction() {
		this.showAction = null;
	}

	public ListView getListview() {
		return listview;
	}

	public void setListview(ListView listview) {
		this.listview = listview;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
	}

	public class SearchKeywordAdapter extends BaseAdapter {
		private LayoutInflater lInflater;

		public SearchKeywordAdapter(Context context) {
			lInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Size is read from the shared list on every call, so an empty list shows no rows.
			return searchHistorys.size();
		}

		@Override
		public Object getItem(int position) {
			return searchHistorys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they do not follow an item if the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows carry their ProductViews holder in the tag, so findViewById runs only
			// when a row is first inflated.
			ProductViews pViews;
			// 如果view为空 则新建一个view 并获得layout对象
			if (convertView == null) {
				convertView = lInflater.inflate(R.layout.searchable_item, null);
				// 获得listview的view容器
				pViews = new ProductViews();
				pViews.tv_productname = (TextView) convertView
						.findViewById(R.id.tv_productname);
				convertView.setTag(pViews);
			} else {
				pViews = (ProductViews) convertView.getTag();
			}
			pViews.tv_productname
					.setText(searchHistorys.get(position).getKeyword());
			return convertView;
		}

	}

}
