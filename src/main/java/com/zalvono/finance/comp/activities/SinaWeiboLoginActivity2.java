/*
 * Authorizes with Sina Weibo, stores the token, uid and expiry in the sinaweibo preferences,
 * installs them on the shared Weibo instance, then runs the requested Action. LOGIN hands over to
 * LoginUtils.onSinaLogin and relies on onStop to close this screen once another screen covers it.
 * SHARE posts the msg extra and closes when the post finishes. ShareSinaActivity reads the same
 * keys, so the stored expiry must stay an absolute time in milliseconds.
 */
package com.zalvono.finance.comp.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.LoginUtils;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.comp.weibo.WeiboUtils;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;

/**
 * 新浪微博授权：保存令牌后执行传入的动作（extra "action"，分享时带 "msg"）
 */
public class SinaWeiboLoginActivity2 extends BaseActivity {

	/** 保存令牌的 SharedPreferences 文件 */
	public static final String SP_SINAWEIBO = "sinaweibo";
	/** 令牌的键 */
	public static String mLocalToken = "token";
	/** 到期时刻（毫秒）的键 */
	public static String mLocalExpireIn = "expires_in";

	public enum Action {
		LOGIN, SHARE
	}

	private TextView mTvMsg;

	private Action mAction;

	/** 已授权并开始执行动作，界面被遮住后即关闭 */
	private boolean mDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo_login);
		ViewHelper.initBackButton(this);
		mTvMsg = (TextView) findViewById(R.id.tv_msg);
		// The action extra must hold an Action name; a missing or unknown value makes valueOf
		// throw.
		mAction = Action.valueOf(getIntent().getStringExtra("action"));
		mTvMsg.setText("正在连接新浪微博...");
		Weibo.getInstance().authorize(this, new Weibo.AuthListener() {

			@Override
			public void onComplete(String token, String uid, long expiresIn) {
				// 保存的是到期时刻
				long expiresAt = System.currentTimeMillis() + expiresIn * 1000;
				// For example, expiresIn 3600 seconds received at time T ms is stored as T +
				// 3600000.
				SharedPreferences sp = getSharedPreferences(SP_SINAWEIBO, MODE_PRIVATE);
				WeiboUtils.updateLocalToken(sp, token, uid, expiresAt);

				Utility.setAuthorization(new Oauth2AccessTokenHeader());
				AccessToken accessToken = new AccessToken(token, Weibo.getAppSecret());
				// Gets the same absolute time that ShareSinaActivity passes, so both paths set up
				// the token alike.
				accessToken.setExpiresIn(expiresAt);
				Weibo.getInstance().setAccessToken(accessToken);
				Weibo.getInstance().setUid(uid);
				doAction();
			}

			@Override
			public void onError(String msg) {
				// A failed authorization saves nothing and closes the screen.
				ViewHelper.showFailureToast(SinaWeiboLoginActivity2.this, msg);
				finish();
			}
		});
	}

	private void doAction() {
		if (mAction == Action.LOGIN) {
			// Set before login starts, so the onStop caused by the next screen closes this one.
			mDone = true;
			mTvMsg.setText("授权成功，正在登录...");
			new LoginUtils(this).onSinaLogin();
		} else {
			// Every action other than LOGIN takes this branch.
			share(getIntent().getStringExtra("msg"));
		}
	}

	private void share(String msg) {
		// An empty message ends the flow here, after the authorization has already been saved.
		if (TextUtils.isEmpty(msg)) {
			ViewHelper.showFailureToast(this, "分享内容不能为空！");
			finish();
			return;
		}
		Weibo.getInstance().update(msg, new Weibo.RequestListener() {

			@Override
			public void onComplete(String response) {
				ViewHelper.showToast(SinaWeiboLoginActivity2.this, "分享成功！");
				finish();
			}

			@Override
			public void onError(String error) {
				ViewHelper.showFailureToast(SinaWeiboLoginActivity2.this, "分享失败：" + error);
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 登录后转到首页或微博用户注册页时关闭
		if (mDone) {
			finish();
		}
	}
}
