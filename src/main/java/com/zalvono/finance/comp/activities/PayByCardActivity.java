/*
 * Collects a card number, password, mobile number and four-digit validation code, checks them, and
 * posts a card payment request. A shared click listener routes the OK, cancel and send-code
 * buttons. Both the send-code request and the payment callbacks report back through
 * showMsgHandler, which picks the toast style from arg1. The listener built in pay() parses the
 * reply. On success it marks the user as paid, then closes the screen.
 */
package com.zalvono.finance.comp.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.net.CommonInterface;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点卡支付
 */
public class PayByCardActivity extends BaseActivity {
	private static final String TAG = PayByCardActivity.class.getCanonicalName();
	private Button mBtnOk;
	private Button mBtnCancel;
	private EditText mEtMobile;
	private EditText mEtValidateCode;
	private EditText mEtPassword;
	private EditText mEtCardNum;
	private Button mBtnSendValidateCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views must be looked up after setContentView, so initViews has to run before
		// initEvents, which attaches the listener to the buttons found there.
		setContentView(R.layout.pay_by_card);
		
		initViews();
		initEvents();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mEtCardNum = (EditText) findViewById(R.id.et_card_num);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
		mEtValidateCode = (EditText) findViewById(R.id.et_validate_code);
		mBtnSendValidateCode = (Button) findViewById(R.id.btn_send_validate_code);
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		mBtnOk.setOnClickListener(onclickListener);
		mBtnCancel.setOnClickListener(onclickListener);
		mBtnSendValidateCode.setOnClickListener(onclickListener);
	}
	
	/**
	 * 单击事件
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// One listener serves all three buttons and chooses by view id. The send-code branch
			// passes whatever is in the mobile field straight to CommonInterface.sendValidateCode
			// without running check().
			switch (v.getId()) {
			case R.id.btn_ok:
				pay();
				break;
				
			case R.id.btn_cancel:
				finish();
				
				break;
			case R.id.btn_send_validate_code:
				String moblie = mEtMobile.getText().toString();
				
				CommonInterface.sendValidateCode(PayByCardActivity.this, moblie, showMsgHandler, Constant.ValidateCodeAuthorModule.ACTIVATION_CARD);
				
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * msg.obj must be a String. An arg1 of 1 marks success and gets a plain toast. Any other
	 * value, including the 0 a freshly obtained Message carries, gets a failure toast.
	 */
	private Handler showMsgHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String msgStr = (String) msg.obj;
			
			if (msg.arg1 == 1) {
				ViewHelper.showToast(PayByCardActivity.this, msgStr);
			} else {
				ViewHelper.showFailureToast(PayByCardActivity.this, msgStr);
			}
		}
	};
	
	/**
	 * 检测
	 */
	private boolean check() {
		String mobile = mEtMobile.getText().toString();
		String validateCode = mEtValidateCode.getText().toString();
		String password = mEtPassword.getText().toString();
		String cardNum = mEtCardNum.getText().toString();
		
		boolean result = true;
		
		// A bad mobile number returns at once. The remaining checks form one else-if chain, so
		// only the first failing field is reported. For example, an empty code hides an empty
		// password.
		if (TextUtils.isEmpty(mobile) || !Utils.isMobile(mobile)) {
			ViewHelper.showFailureToast(PayByCardActivity.this, "手机号不正确！");
			return false;
		}
		
		if (TextUtils.isEmpty(validateCode)) {
			result = false;
			ViewHelper.showFailureToast(PayByCardActivity.this, "验证码不能为空！");
		} else if (!validateCode.matches("\\d{4}")) {
			result = false;
			ViewHelper.showFailureToast(PayByCardActivity.this, "验证码必须为4位数字！");
		} else if (TextUtils.isEmpty(password)) {
			result = false;
			ViewHelper.showFailureToast(PayByCardActivity.this, "密码不能为空！");
		} else if (TextUtils.isEmpty(cardNum)) {
			result = false;
			ViewHelper.showFailureToast(PayByCardActivity.this, "卡号不能为空！");
		}
		
		return result;
	}
	
	/**
	 * 点卡支付
	 */
	private void pay() {
		// Nothing is built or sent unless every field passes check().
		if (check()) {
			HttpListener listener = new HttpListenerAdapter(PayByCardActivity.this) {
				public void parser(String content) throws IOException {
					super.parser(content);
					
					String json = content;
					
					Log.i(TAG, "点卡支付:" + content);
					// The message is obtained before parsing so the JSONException path can reuse
					// it with its error text.
					Message msg = showMsgHandler.obtainMessage();
					
					try {
						JSONObject jsonObj = new JSONObject(json);
						String resultCode = jsonObj.getString("resultCode");
						
						if (!"0".equals(resultCode)) {
							String errorMsg;
							
							// A resultCode of "-1" with a content field uses the server's own
							// text. Any other non-zero code, or "-1" without content, is looked up
							// in ErrorMap.
							if ("-1".equals(resultCode) && jsonObj.has("content")) {
								errorMsg = jsonObj.getString("content");
							} else { //根据错误码-返回不同的错误信息
								ErrorMap map = new ErrorMap();
								errorMsg = map.get(resultCode);
							}
							
							Log.e(TAG, "点卡支付失败:" + errorMsg);
							msg.obj = errorMsg;
						} else {
							// On success, arg1 of 1 selects the plain toast, and the server's
							// content replaces the default text when present.
							msg.arg1 = 1;
							msg.obj = "支付成功";
							if (jsonObj.has("content")) {
								msg.obj = jsonObj.getString("content");
							}
							 // The paid flag is set in memory and also stored: LoginConstant.isPay
							 // + "" yields the string "true".
							 LoginConstant.isPay = true;
							 SysUtils.setChargeState(getApplicationContext(), LoginConstant.isPay + "");
							 LoginConstant.setExpired(getApplicationContext(), "0");
							 
							// finish() runs before the message is sent, so the toast is queued by
							// the handler while the screen is closing.
							finish();
						}
						showMsgHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						msg.obj = e.getMessage();
						showMsgHandler.sendMessage(msg);
						Log.e(TAG, "点卡支付失败:" + e.getMessage());
					}
				}

				public void onHttpError(int state, String msg) {
					super.onHttpError(state, msg);
					Log.e(TAG, "点卡支付失败:" + msg);
					// arg1 stays 0 here, so transport errors always get the failure toast.
					Message message = showMsgHandler.obtainMessage();
					message.obj = msg;
					showMsgHandler.sendMessage(message);
				}
			};
			
			String cardNum = mEtCardNum.getText().toString();
			String password = mEtPassword.getText().toString();
			AES aes = AES.getInstance();
			// decPassword holds the output of aes.encrypt, and that value, not the typed password,
			// is sent as passWord.
			String decPassword = aes.encrypt(password.getBytes());
			
			JSONObject json = new JSONObject();
			
			try {
				json.put("cardNo", cardNum);
				json.put("passWord", decPassword);
				json.put("payType", "3");
				json.put("partyId", LoginConstant.userId);
				// Phone and code are read again from the fields at send time, after check() has
				// accepted them.
				json.put("phone", mEtMobile.getText().toString());
				json.put("authMsgCode", mEtValidateCode.getText().toString());
				json.put("IMEI", DeviceHelper.getIMEI(this));
				
				// The JSON body is attached with setParameters before start(). The reply comes
				// back through the listener's parser or onHttpError.
				HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_PAY_BY_CARD, "POST");
				// card number and password are not logged
				Log.i(TAG, "URL_PAY_BY_CARD:http://203.0.113.10:8080/comp/comm/activation.do?");
				
				httpAgent.setParameters(json.toString());
				httpAgent.start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
