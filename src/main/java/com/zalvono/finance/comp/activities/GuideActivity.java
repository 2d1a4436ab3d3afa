/*
 * Start screen. If the database is already installed, it goes straight to LoginActivity; otherwise
 * it copies the database on a worker thread that reports through mHandler. Message 0 carries tip
 * text for tv_tip, and message 1 opens the login screen.
 */
package com.zalvono.finance.comp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.DBHelper;

/**
 * @ClassName: GuideActivity
 * @Description: 启动页：首次运行时安装数据库，然后进入登录页
 */
public class GuideActivity extends Activity {

	private TextView mTvTip;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mTvTip.setText((String) msg.obj);
			} else if (msg.what == 1) {
				forwardLogin();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_activity);
		mTvTip = (TextView) findViewById(R.id.tv_tip);
		// An existing database skips the copy thread entirely.
		if (DBHelper.checkDataBase()) {
			forwardLogin();
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// mHandler is passed in, and this thread sends nothing on success. Moving on
					// to login therefore depends on a what 1 message sent from copyDataBase.
					DBHelper.copyDataBase(getApplicationContext(), mHandler);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed copy only shows a tip, and the screen stays open.
					mHandler.obtainMessage(0, "数据库导入失败").sendToTarget();
				}
			}
		}).start();
	}

	private void forwardLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		// finish drops this screen, so Back from login does not return here.
		finish();
	}
}
