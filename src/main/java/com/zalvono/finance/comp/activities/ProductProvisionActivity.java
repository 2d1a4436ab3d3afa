/*
 * Shows the product terms passed in the provision extra as HTML, and supplies showText, which
 * ProductSampleActivity reuses with its own layout.
 */
package com.zalvono.finance.comp.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalvono.finance.comp.R;

/**
 * @ClassName: ProductProvisionActivity
 * @Description: 产品条款（extra "provision"）
 */
public class ProductProvisionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail_content_provision);
		showText(this, getIntent().getStringExtra("provision"));
	}

	/** 在 wv_provision 中显示文字，btn_close 关闭页面 */
	static void showText(final BaseActivity act, String text) {
		// The caller's layout must contain wv_provision and btn_close; the shared helper looks
		// them up by these ids.
		WebView webView = (WebView) act.findViewById(R.id.wv_provision);
		// No base or history URL is given. The text is rendered as UTF-8 HTML, so any markup in it
		// takes effect.
		webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
		act.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing finishes whichever screen passed itself in.
				act.finish();
			}
		});
	}
}
