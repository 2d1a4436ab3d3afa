/*
 * Lets the user share a prefilled message by SMS through the server. Numbers are typed in or
 * picked from contacts, validated, and sent with the content as a JSON POST. A contact pick
 * returns through onActivityResult, which normalises the number and appends it to the mobile
 * field. The HTTP listener turns the server reply into a Message for showMsgHandler, which toasts
 * it, re-enables the send button and finishes with RESULT_OK on success.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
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
 * @Description: 短信分享：分享内容发给输入或从通讯录选择的一个或多个手机号
 */
public class ShareSMSActivity extends BaseActivity {

	private static final String TAG = ShareSMSActivity.class.getCanonicalName();

	/**
	 * Request code for the contact picker, checked again in onActivityResult.
	 */
	private static final int REQUEST_CONTACT = 1;

	private EditText mEtMsg;

	private EditText mEtMobile;

	private Button mBtnChooseContactor;

	private Button mBtnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_by_sms_activity);
		initViews();
		initEvents();
	}

	private void initViews() {
		ViewHelper.initBackButton(this);
		mEtMsg = (EditText) findViewById(R.id.et_msg);
		mEtMobile = (EditText) findViewById(R.id.et_mobile);
		mBtnChooseContactor = (Button) findViewById(R.id.btn_choose_contactor);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		TextView tvLab = (TextView) findViewById(R.id.tv_lab);
		// Both texts come from LoginConstant, filled in elsewhere.
		mEtMsg.setText(LoginConstant.smsShareDefaultContent);
		// The label is hidden when no text is configured.
		if (TextUtils.isEmpty(LoginConstant.smsLabelContent)) {
			tvLab.setVisibility(View.GONE);
		} else {
			tvLab.setText(LoginConstant.smsLabelContent);
		}
	}

	private void initEvents() {
		mBtnChooseContactor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				// The picker lists phone entries, so the returned URI points at a single number
				// row.
				startActivityForResult(intent, REQUEST_CONTACT);
			}
		});
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a completed pick from this screen's own request that carries a data URI is handled.
		if (requestCode != REQUEST_CONTACT || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String number = null;
		Cursor cursor = getContentResolver().query(data.getData(),
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			// Only the first row's number is used, and the cursor is closed either way.
			if (cursor.moveToFirst()) {
				number = cursor.getString(0);
			}
			cursor.close();
		}
		if (TextUtils.isEmpty(number)) {
			return;
		}
		// 去掉空格、横线和国家码 86
		number = number.replaceAll("[^0-9]", "");
		// After stripping, +86 138 0013 8000 becomes 8613800138000, which has 13 digits, so the 86
		// is dropped. An 11-digit number is left as it is.
		if (number.length() == 13 && number.startsWith("86")) {
			number = number.substring(2);
		}
		String mobiles = mEtMobile.getText().toString().trim();
		// A comma is added only when the field has text not already ending in a separator; for
		// example, 13800138000 becomes 13800138000,13900139000. After trim, the field cannot end
		// in whitespace.
		if (mobiles.length() > 0 && !mobiles.matches(".*[,，;；\\s]$")) {
			mobiles += ",";
		}
		mEtMobile.setText(mobiles + number);
	}

	private void send() {
		String content = mEtMsg.getText().toString().trim();
		// Numbers may be separated by any run of commas, semicolons of either width, or
		// whitespace. An empty field splits into one empty string, which the loop skips.
		String[] mobiles = mEtMobile.getText().toString().trim().split("[,，;；\\s]+");
		StringBuilder sb = new StringBuilder();
		for (String mobile : mobiles) {
			if (mobile.length() == 0) {
				continue;
			}
			// The first invalid number stops the whole send with a toast naming it. Valid numbers
			// are rejoined with plain commas for the server.
			if (!Utils.isMobile(mobile)) {
				ViewHelper.showFailureToast(this, "手机号不正确：" + mobile);
				return;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(mobile);
		}
		// Numbers are checked before the content, so with both missing the number error is shown.
		if (sb.length() == 0) {
			ViewHelper.showFailureToast(this, "请输入或选择手机号！");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			ViewHelper.showFailureToast(this, "分享内容不能为空！");
			return;
		}
		// Stays disabled until showMsgHandler handles the reply, or until building the request
		// fails, which blocks a second send meanwhile.
		mBtnSend.setEnabled(false);
		HttpListener listener = new HttpListenerAdapter(this) {

			@Override
			public void parser(String data) throws IOException {
				super.parser(data);
				Log.i(TAG, "短信分享结果:" + data);
				// The outcome is posted to showMsgHandler instead of being shown here, so the
				// toast and button changes run on the handler's thread.
				Message msg = showMsgHandler.obtainMessage();
				try {
					JSONObject jsonObj = new JSONObject(data);
					String resultCode = jsonObj.getString("resultCode");
					// resultCode 0 means success. -1 with content shows the server's own text, and
					// any other code is looked up in ErrorMap.
					if (!"0".equals(resultCode)) {
						String errorMsg = null;
						if ("-1".equals(resultCode) && jsonObj.has("content")) {
							errorMsg = jsonObj.getString("content");
						} else {
							ErrorMap map = new ErrorMap();
							errorMsg = map.get(resultCode);
						}
						Log.e(TAG, "短信分享失败:" + errorMsg);
						msg.obj = errorMsg;
					} else {
						// arg1 1 tells showMsgHandler to close with RESULT_OK. Failures leave arg1
						// at 0, so the screen stays for a retry.
						msg.arg1 = 1;
						msg.obj = "分享短信已发送！";
					}
				} catch (JSONException e) {
					// A body that is not JSON or lacks resultCode ends here, and the exception
					// message is shown instead.
					e.printStackTrace();
					msg.obj = e.getMessage();
					Log.e(TAG, "短信分享失败:" + e.getMessage());
				}
				showMsgHandler.sendMessage(msg);
			}

			@Override
			public void onHttpError(int state, String msg) {
				super.onHttpError(state, msg);
				Log.e(TAG, "短信分享失败:" + msg);
				// HTTP failures also go through showMsgHandler, so the button is enabled again.
				Message message = showMsgHandler.obtainMessage();
				message.obj = msg;
				showMsgHandler.sendMessage(message);
			}
		};
		try {
			// One JSON object carries the account, the logged-in phone, the comma-joined numbers,
			// the content and the device IMEI.
			JSONObject param = new JSONObject();
			param.put("userAccount", LoginConstant.userAccount);
			param.put("phone", LoginConstant.phone);
			param.put("mobiles", sb.toString());
			param.put("content", content);
			param.put("IMEI", DeviceHelper.getIMEI(this));
			String json = param.toString();
			HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_SHARE_MSG, "POST");
			Log.i(TAG, "share:" + Constant.URL_SHARE_MSG + "inputData=" + json);
			httpAgent.setParameters(json);
			httpAgent.start();
		} catch (JSONException e) {
			// When the JSON cannot be built, no request is sent and no reply will come, so the
			// button is re-enabled here.
			Log.e(TAG, "短信分享失败:" + e.getMessage());
			mBtnSend.setEnabled(true);
		}
	}

	private Handler showMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewHelper.showToast(ShareSMSActivity.this, (String) msg.obj);
			mBtnSend.setEnabled(true);
			// Only a success message closes the screen.
			if (msg.arg1 == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
