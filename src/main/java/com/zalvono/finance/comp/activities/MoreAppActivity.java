/*
 * Shows the server's app list page in a WebView, with Back stepping through the page history
 * before leaving.
 */
package com.zalvono.finance.comp.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * @ClassName: MoreAppActivity
 * @Description: 更多（应用列表，来自服务器页面）
 */
public class MoreAppActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app_activity);
		mWebView = (WebView) findViewById(R.id.wv);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(Constant.URL_MORE_APP);
	}

	@Override
	public void onBackPressed() {
		// Once the page history is used up, ViewHelper.backHomeScreen handles Back instead of the
		// default behaviour.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			ViewHelper.backHomeScreen(this);
		}
	}
}
