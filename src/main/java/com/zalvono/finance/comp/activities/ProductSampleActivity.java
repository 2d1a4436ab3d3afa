/*
 * Shows the product case text from the sample extra through ProductProvisionActivity.showText.
 */
package com.zalvono.finance.comp.activities;

import android.os.Bundle;

import com.zalvono.finance.comp.R;

/**
 * @ClassName: ProductSampleActivity
 * @Description: 产品案例（extra "sample"，其中的 \n 为换行）
 */
public class ProductSampleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productdetail_content_sample);
		String sample = getIntent().getStringExtra("sample");
		// The pattern matches a backslash followed by n in the text, not a real newline; for
		// example, a literal a\nb becomes a<br>b.
		ProductProvisionActivity.showText(this, sample.replaceAll("\\\\n", "<br>"));
	}
}
