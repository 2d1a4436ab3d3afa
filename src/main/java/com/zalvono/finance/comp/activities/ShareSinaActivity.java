/*
 * Posts the edited message to Sina Weibo using the token saved by SinaWeiboLoginActivity2. When no
 * valid saved token exists, it hands the message to that screen with the SHARE action and closes,
 * so authorization and posting happen there. With a valid token, it rebuilds the shared Weibo
 * access token from preferences and posts, closing with RESULT_OK on success.
 */
package com.zalvono.finance.comp.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.comp.weibo.WeiboUtils;
import com.weibo.net.AccessToken;
import com.weibo.net.Oauth2AccessTokenHeader;
import com.weibo.net.Utility;
import com.weibo.net.Weibo;

/**
 * @Description: 分享到新浪微博；本地没有有效令牌时先授权
 */
public class ShareSinaActivity extends BaseActivity {

	private EditText mEtMsg;

	private Button mBtnShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_by_sina_activity);
		ViewHelper.initBackButton(this);
		mEtMsg = (EditText) findViewById(R.id.et_msg);
		mBtnShare = (Button) findViewById(R.id.btn_share);
		mEtMsg.setText(LoginConstant.smsShareDefaultContent);
		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	private void share() {
		String msg = mEtMsg.getText().toString().trim();
		if (TextUtils.isEmpty(msg)) {
			ViewHelper.showFailureToast(this, "分享内容不能为空！");
			return;
		}
		final SharedPreferences sp = getSharedPreferences(SinaWeiboLoginActivity2.SP_SINAWEIBO, MODE_PRIVATE);
		// A missing token reads as empty and a missing expiry as 0, and both are passed to
		// isSessionValid.
		String localToken = sp.getString(SinaWeiboLoginActivity2.mLocalToken, "");
		long localExpiresIn = sp.getLong(SinaWeiboLoginActivity2.mLocalExpireIn, 0);
		// The stored expiry is the absolute time in milliseconds written by the login screen, not
		// a duration.
		if (!WeiboUtils.isSessionValid(localToken, localExpiresIn)) {
			ViewHelper.forwardSinaWeibo(this, SinaWeiboLoginActivity2.Action.SHARE, msg);
			// This screen closes, and the login screen carries the same text through to posting.
			finish();
			return;
		}
		// The Weibo instance is shared, so its header, token and uid are set before each post; the
		// uid comes from the uid key.
		Utility.setAuthorization(new Oauth2AccessTokenHeader());
		AccessToken accessToken = new AccessToken(localToken, Weibo.getAppSecret());
		// Receives the absolute expiry, just as the login screen sets it.
		accessToken.setExpiresIn(localExpiresIn);
		Weibo.getInstance().setAccessToken(accessToken);
		Weibo.getInstance().setUid(sp.getString("uid", ""));
		// Disabled to block repeated posts. Only the error path enables it again, because success
		// closes the screen.
		mBtnShare.setEnabled(false);
		Weibo.getInstance().update(msg, new Weibo.RequestListener() {

			@Override
			public void onComplete(String response) {
				ViewHelper.showToast(ShareSinaActivity.this, "分享成功！");
				// The caller sees RESULT_OK only when the post succeeds here.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(String error) {
				ViewHelper.showFailureToast(ShareSinaActivity.this, "分享失败：" + error);
				// 令牌不再可用，下次分享重新授权
				WeiboUtils.updateLocalToken(sp, "", "", 0);
				mBtnShare.setEnabled(true);
			}
		});
	}
}
