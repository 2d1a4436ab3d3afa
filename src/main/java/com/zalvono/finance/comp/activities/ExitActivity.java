/*
 * Confirmation screen with three choices: cancel, quit the app, or log out. Quitting records an
 * app-close log entry and calls the base class exit. Logging out first clears the stored Weibo
 * token and the local user record, then logs, exits and opens LoginActivity.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.weibo.WeiboUtils;

public class ExitActivity extends BaseActivity {

	private Button mBtnCancel;
	private Button mBtnExit;
	private Button mBtnLogout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_activity);
		this.initViews();
		this.initEvents();
	}
	
	private void initViews(){
		mBtnCancel = (Button)findViewById(R.id.btn_cancel);
		mBtnExit = (Button)findViewById(R.id.btn_exit);
		mBtnLogout = (Button)findViewById(R.id.btn_logout);
	}
	
	private void initEvents(){
		mBtnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The close event is logged before exit() runs, while the current user id is still
				// available.
				SysUtils.saveLog(ExitActivity.this, SysUtils.LogTypeCode.APP_CLOSE, LoginConstant.userId);
				ExitActivity.super.exit();
				finish();
			}
		});
		mBtnLogout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// end sinaweibo login status
				SharedPreferences sp = ExitActivity.this.getSharedPreferences(
						SinaWeiboLoginActivity2.SP_SINAWEIBO, 
						MODE_PRIVATE);
				// Empty tokens and a zero expiry overwrite the saved Weibo credentials, which ends
				// that login.
				WeiboUtils.updateLocalToken(sp, "", "", 0L);
				
				// end login status
				LoginConstant.saveUserToLocal(ExitActivity.this, "", "", "", false);								
				SysUtils.saveLog(ExitActivity.this, SysUtils.LogTypeCode.APP_CLOSE, LoginConstant.userId);
				ExitActivity.super.exit();
				// After the exit call, a fresh login screen is started and this one finishes.
				Intent intent = new Intent(ExitActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
		
}
