/*
 * First step of password recovery. It checks that a mobile number is present and valid, then asks
 * CommonInterface to send an SMS code for the FORGET_PASSWORD module. The outcome comes back to
 * showMsgHandler, which shows the message as a toast. When arg1 is 1, it closes this page and
 * opens ForgetPasswordActivity, passing the number under MOBILE_KEY.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.net.CommonInterface;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

/**
 * 忘记密码-输入手机号获取验证码页面
 */
public class ForgetPasswordSendValidateCodeActivity extends BaseActivity {
	/**
	 * This key is shared with ForgetPasswordActivity, which reads the phone number with it.
	 */
	public static String MOBILE_KEY = "mobile";

	private Button mBtnOK;
	private EditText mEtMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_send_validate_code);
		initViews();
		initEvents();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
	}

	private void initEvents() {
		mBtnOK.setOnClickListener(onclickListener);
	}

	/**
	 * 验证输入是否有效
	 */
	private boolean check() {
		// An empty number gets its own message before the format check through Utils.isMobile.
		boolean result;
		String moblie = mEtMobile.getText().toString();

		if (TextUtils.isEmpty(moblie)) {
			ViewHelper.showFailureToast(this, "手机号不能为空！");
			result = false;
		} else {
			if (!Utils.isMobile(moblie)) {
				ViewHelper.showFailureToast(this, "手机号不正确！");
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 获取验证码
	 */
	private void sendValidateCode() {
		String moblie = mEtMobile.getText().toString();
		// The empty-number guard repeats the check done on the button path, so a direct call also
		// never sends an empty number.
		if (TextUtils.isEmpty(moblie)) {
			ViewHelper.showToast(this, "手机号不能为空");
		} else {
			// Passes showMsgHandler so the sender can report back with a message in obj and arg1
			// set to 1 on success.
			CommonInterface.sendValidateCode(this, moblie, showMsgHandler, Constant.ValidateCodeAuthorModule.FORGET_PASSWORD);
		}
	}

	private Handler showMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgStr = (String) msg.obj;
			ViewHelper.showToast(ForgetPasswordSendValidateCodeActivity.this, msgStr);

			if (msg.arg1 == 1) {
				// Calling finish() first removes this page from the back stack, so Back on the
				// reset page does not return here. The text field can still be read, because the
				// views stay alive until the activity is destroyed.
				finish();
				// 发送验证码成功-跳转到重置密码页面
				Intent intent = new Intent(ForgetPasswordSendValidateCodeActivity.this,
						ForgetPasswordActivity.class);
				intent.putExtra(MOBILE_KEY, mEtMobile.getText().toString());
				startActivity(intent);
			}
		};
	};

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				if (check()) {
					sendValidateCode();
				}
				break;
			default:
				break;
			}
		}
	};
}
