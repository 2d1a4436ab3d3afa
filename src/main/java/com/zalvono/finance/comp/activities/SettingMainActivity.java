/*
 * Settings menu with two buttons: one opens the personal settings screen and the other the
 * feedback screen, and in both cases this screen finishes itself.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * 设置功能主界面
 */
public class SettingMainActivity extends BaseActivity {

	private Button mBtnPersonSetting;// 基本信息
	private Button mBtnSuggestFeedback;// 建议反馈

	/**
	 * One listener dispatches on view id. Each branch starts its target with request code 1 and
	 * then finishes, so this screen leaves the back stack and never receives that result.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_person_setting:
				Intent intent = new Intent(SettingMainActivity.this,
						SettingPersonActivity.class);
				SettingMainActivity.this.startActivityForResult(intent, 1);
				SettingMainActivity.this.finish();
				break;
			case R.id.btn_suggest_feedback:
				Intent intent2 = new Intent(SettingMainActivity.this,
						SettingSuggestFeedbackActivity.class);
				SettingMainActivity.this.startActivityForResult(intent2, 1);
				SettingMainActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_activity);

		initViews();
		initEvents();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mBtnPersonSetting = (Button) findViewById(R.id.btn_person_setting);
		mBtnSuggestFeedback = (Button) findViewById(R.id.btn_suggest_feedback);
	}

	private void initEvents() {
		mBtnPersonSetting.setOnClickListener(onclickListener);
		mBtnSuggestFeedback.setOnClickListener(onclickListener);
	}
}
