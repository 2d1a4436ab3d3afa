/*
 * A base screen for every subclass. It listens for the app-wide exit broadcast from onCreate to
 * onDestroy, and it sends the user to login when the app is marked as running but no phone is
 * known.
 */
package com.zalvono.finance.comp.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalvono.finance.comp.receiver.ExitReceiver;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;

public class BaseActivity extends Activity {

	private BroadcastReceiver mExitReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Constant.EXIT_ACTION);
		mExitReceiver = new ExitReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		registerReceiver(mExitReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mExitReceiver);
		ActivityManager activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.killBackgroundProcesses(getPackageName());
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//检查用户是否已经登录，未登录则跳转登录界面
		if(SysUtils.getRunningState(getApplicationContext()) && LoginConstant.phone == null){
			// Setting phone to an empty string means later resumes no longer match the null check,
			// so the redirect happens only once.
			LoginConstant.phone = "";
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	protected void exit(){
		Intent intent = new Intent(Constant.EXIT_ACTION);
		// Every live BaseActivity has a receiver for this action, so one broadcast reaches all of
		// them.
		sendBroadcast(intent);
	}
}
