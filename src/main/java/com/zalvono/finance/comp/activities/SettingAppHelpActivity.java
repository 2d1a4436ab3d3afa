/*
 * Shows the app help as an expandable list whose groups and children come entirely from
 * VHelpAdapter; nothing reacts to clicks.
 */
package com.zalvono.finance.comp.activities;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.adapter.VHelpAdapter;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * <p>应用帮助
 */
public class SettingAppHelpActivity extends BaseActivity {

	private VHelpAdapter mAdapter;

	private ExpandableListView mElv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_app_help);

		initViews();
		initEvents();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mElv = (ExpandableListView) findViewById(R.id.elv);

		// The adapter alone supplies the content; this activity passes it nothing but the context.
		mAdapter = new VHelpAdapter(this);

		mElv.setAdapter(mAdapter);

	}

	private void initEvents() {

	}

}
