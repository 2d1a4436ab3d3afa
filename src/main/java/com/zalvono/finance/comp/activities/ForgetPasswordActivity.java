/*
 * Completes a forgotten-password reset. It takes the SMS code and a new password entered twice,
 * checks them locally, then posts JSON to Constant.URL_FORGET_PASSWORD. The JSON carries the
 * logged-in account, the phone number passed in by ForgetPasswordSendValidateCodeActivity under
 * MOBILE_KEY, the AES-encrypted password, the code and the device IMEI. Replies and HTTP errors
 * arrive through the listener and are forwarded as a string in Message.obj to showMsgHandler,
 * which shows them as toasts. The page stays open after success.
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
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码-重置密码页面
 */
public class ForgetPasswordActivity extends BaseActivity {
	private static final String TAG = ForgetPasswordActivity.class.getCanonicalName();
	private Button mBtnOK;
	private EditText mEtValidateCode;
	private EditText mEtPassword;
	private EditText mEtConfirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_activity);
		initViews();
		initEvents();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		ViewHelper.initDiaServiceButton(this);
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mEtValidateCode = (EditText) findViewById(R.id.et_validate_code);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
	}

	private void initEvents() {
		mBtnOK.setOnClickListener(onclickListener);
	}

	/**
	 * 验证输入是否有效
	 */
	private boolean check() {
		// Checks run in order and stop at the first failure, which shows its own toast. For
		// example, an empty code reports only the code error, even if both password fields are
		// empty too.
		boolean result;
		String validateCode = mEtValidateCode.getText().toString();
		String password = mEtPassword.getText().toString();
		String confirmPassword = mEtConfirmPassword.getText().toString();

		if (TextUtils.isEmpty(validateCode)) {
			ViewHelper.showFailureToast(this, "验证码不能为空！");
			result = false;
		} else {
			if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
				ViewHelper.showFailureToast(this, "密码不能为空！");
				result = false;
			} else {
				if (!Utils.checkPassword(password)) {
					ViewHelper.showFailureToast(this, "密码必须为6~12为数字或字母");
					result = false;
				} else {
					// Exact, case-sensitive comparison, checked only after the password has passed
					// Utils.checkPassword.
					if (!password.equals(confirmPassword)) {
						ViewHelper.showFailureToast(this, "两次输入密码不一致！");
						result = false;
					} else {
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 重置密码
	 */
	private void modifyPassword() {
		// When validation fails, nothing is sent, because check() has already shown the reason.
		if (check()) {
			// 获取参数
			Intent intent = getIntent();
			String validateCode = mEtValidateCode.getText().toString();
			String password = mEtPassword.getText().toString();
			String imei = DeviceHelper.getIMEI(this);
			// getStringExtra returns null when the extra is absent, and JSONObject.put with a null
			// value leaves the "phone" key out.
			String phone = intent.getStringExtra(ForgetPasswordSendValidateCodeActivity.MOBILE_KEY);

			// 封装参数给服务器
			String userAccount = LoginConstant.userAccount;
			JSONObject param = new JSONObject();
			final AES aes = AES.getInstance();
			try {
				param.put("userAccount", userAccount);
				param.put("phone", phone);
				// Only the encrypted bytes of the password are sent, using the platform default
				// charset. The confirmation field is used only for the local check.
				param.put("password", aes.encrypt(password.getBytes()));
				param.put("authMsgCode", validateCode);
				param.put("IMEI", imei);

				String json = param.toString();
				HttpListener listener = new HttpListenerAdapter(this) {
					@Override
					public void parser(String json) throws IOException {
						super.parser(json);
						Log.i(TAG, "设置密码结果:" + json);
						// Results go through showMsgHandler, which was created with the activity
						// on the main thread, so the toast is shown there and not on the
						// listener's calling thread.
						Message msg = showMsgHandler.obtainMessage();
						try {
							JSONObject jsonObj = new JSONObject(json);
							String resultCode = jsonObj.getString("resultCode");
							String errorMsg;
							// A resultCode of "0" means success. "-1" with a "content" field uses
							// the server's own text, and any other code is translated through
							// ErrorMap.
							if (!"0".equals(resultCode)) {
								if ("-1".equals(resultCode) && jsonObj.has("content")) {
									errorMsg = jsonObj.getString("content");
								} else {
									ErrorMap map = new ErrorMap();
									errorMsg = map.get(resultCode);
								}
								Log.e(TAG, "设置密码失败:" + errorMsg);
								msg.obj = errorMsg;
							} else {
								msg.obj = "设置密码成功！";
							}
							showMsgHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							msg.obj = e.getMessage();
							showMsgHandler.sendMessage(msg);
							Log.e(TAG, "设置密码失败:" + e.getMessage());
						}
					}

					@Override
					public void onHttpError(int state, String msg) {
						super.onHttpError(state, msg);
						Log.e(TAG, "设置密码失败:" + msg);
						Message message = showMsgHandler.obtainMessage();
						message.obj = msg;
						showMsgHandler.sendMessage(message);
					}
				};
				HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
						Constant.URL_FORGET_PASSWORD, "POST");
				Log.i(TAG, "modifyPassword:http://203.0.113.10:8080/comp/comm/clientModifyPassword.do?");
				httpAgent.setParameters(json);
				// The request body must be set before start(). The result is delivered later
				// through the listener above.
				httpAgent.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Expects msg.obj to be a String. Every sender in this class sets it that way.
	 */
	private Handler showMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgStr = (String) msg.obj;
			ViewHelper.showToast(ForgetPasswordActivity.this, msgStr);
		};
	};

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_ok) {
				modifyPassword();
			}
		}
	};
}
