/*
 * Shows the phone number bound to the logged-in user, read from the static LoginConstant.phone,
 * and offers a button that opens SettingResetBindMobileActivity to change it.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * <p>绑定手机号码
 */
public class SettingBindMobileActivity extends BaseActivity{
	
	private Button mBtnBindMobile;
	
	private TextView mTvMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_bind_mobile);

		initViews();
		initEvents();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mBtnBindMobile = (Button) findViewById(R.id.btn_bind_mobile);
		mTvMobile= (TextView) findViewById(R.id.tv_mobile);
		
		// The text is set once at creation, so a changed LoginConstant.phone appears only when
		// this screen is opened again.
		mTvMobile.setText("绑定的手机号："+LoginConstant.phone);
	}

	private void initEvents() {
		mBtnBindMobile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SettingBindMobileActivity.this,SettingResetBindMobileActivity.class);
						startActivity(intent);
						// Finishing removes this screen from the back stack, so leaving the reset
						// screen does not return here showing the old number.
						SettingBindMobileActivity.this.finish();
					}
				});
	}
	
}
