/*
 * Settings menu with pay, update-data and help buttons, each opening its own screen through one
 * shared click listener. The views are looked up in initViews, and initEvents then attaches the
 * listener to them, so initViews has to run first.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * <p>应用设置
 */
public class SettingAppMainActivity extends BaseActivity {

	private Button mBtnPay;

	private Button mBtnUpdateData;

	private Button mBtnHelp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_app_main_activity);

		initViews();
		initEvents();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mBtnPay = (Button) findViewById(R.id.btn_pay);
		mBtnHelp = (Button) findViewById(R.id.btn_help);
		mBtnUpdateData = (Button) findViewById(R.id.btn_update_data);

	}

	private void initEvents() {
		mBtnPay.setOnClickListener(onclickListener);
		mBtnHelp.setOnClickListener(onclickListener);
		mBtnUpdateData.setOnClickListener(onclickListener);
	}

	/**
	 * All three screens are launched with startActivityForResult and the same request code 1.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// intent is assigned only in the three button cases. The default branch leaves it
			// unset and starts nothing.
			Intent intent;
			switch (v.getId()) {
			case R.id.btn_pay:// 付款
				intent = new Intent(SettingAppMainActivity.this,
						PayMainActivity.class);
				startActivityForResult(intent, 1);
				break;

			case R.id.btn_update_data:// 更新数据
				intent = new Intent(SettingAppMainActivity.this,
						UpdateDataActivity.class);
				startActivityForResult(intent, 1);
				break;

			case R.id.btn_help:// 帮助
				intent = new Intent(SettingAppMainActivity.this,
						SettingAppHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}

		}
	};

}
