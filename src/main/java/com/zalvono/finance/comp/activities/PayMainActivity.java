/*
 * Offers three ways to pay and opens the matching payment screen for whichever button is tapped.
 * The membership tip line shows LoginConstant.smsExpireContent only when SysUtils.isCharged is
 * true; otherwise it is hidden. onCreate sets the layout before initViews looks up the views, and
 * initEvents must come after initViews because it attaches the shared listener to the buttons that
 * initViews found.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.ViewHelper;

public class PayMainActivity extends BaseActivity {
	
	private static final String TAG = PayMainActivity.class
			.getCanonicalName();

	private Button mBtnScore;
	
	private Button mBtnAlipay;
	
	private Button mBtnCard;
	
	private TextView tv_membership_tips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main_activity);
		initViews();
		initEvents();
	}
	
	private void initViews() {
		ViewHelper.initBackButton(this);
		mBtnScore = (Button) findViewById(R.id.btn_score_exchange);
		mBtnAlipay = (Button) findViewById(R.id.btn_alipay);
		mBtnCard = (Button) findViewById(R.id.btn_card);
		tv_membership_tips = (TextView) findViewById(R.id.tv_membership_tips);
		if(SysUtils.isCharged(getApplicationContext())){
			tv_membership_tips.setVisibility(View.VISIBLE);
			tv_membership_tips.setText(LoginConstant.smsExpireContent);
		}else{
			// GONE rather than INVISIBLE, so the tip takes no space in the layout.
			tv_membership_tips.setVisibility(View.GONE);
		}
	}
	
	private void initEvents() {
		mBtnScore.setOnClickListener( onclickListener );
		mBtnAlipay.setOnClickListener( onclickListener );
		mBtnCard.setOnClickListener( onclickListener );
	}
	
	/**
	 * One listener serves all three buttons and picks the target activity by view id. Every launch
	 * uses request code 1, so the code alone does not tell which screen returned a result.
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_score_exchange:
				Intent intent = new Intent(PayMainActivity.this, PayByScoreActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_alipay:
				intent = new Intent(PayMainActivity.this, AlipayActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.btn_card:
				intent = new Intent(PayMainActivity.this, PayByCardActivity.class);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
	};
	
}
