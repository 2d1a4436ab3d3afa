/*
 * Lets the user pick a paid plan, pay through the inherited GPAY flow, and report the paid order
 * to the server. onCreate loads the plans with a POST; the HTTP callback turns the reply into a
 * REQUEST_INIT_PAY_MODE message, and showMsgHandler builds one radio button per plan, each tagged
 * with its ChargeModeInfo. The pay button charges the selected plan's price; the superclass then
 * calls payResult, which pulls out the order number and uploads it through sendResult. Upload
 * replies return as REQUEST_PAY messages, where arg1 1 means success and a failure retries until
 * count reaches 3.
 */
package com.zalvono.finance.comp.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.zalvono.pay.sdk.ZalvonoApiPayClientActivity;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.ChargeModeInfo;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayActivity extends ZalvonoApiPayClientActivity {
	private static final String TAG = AlipayActivity.class.getCanonicalName();
	/**
	 * Message codes for showMsgHandler; REQUEST_PAY is also passed to payByGPAY as its request
	 * code.
	 */
	public static final int REQUEST_PAY = 0;
	public static final int REQUEST_INIT_PAY_MODE = 1;
	private Button mBtnAlipay;
	private Button mBtnCancel;
	private RadioGroup mRgPayMode;
	/**
	 * The selected plan. Both the radio listener and the first button built set it, and it stays
	 * null until plans arrive, which makes pay() refuse.
	 */
	private ChargeModeInfo mChargeInfo;
	/**
	 * The order number of the last successful payment, kept so the handler can resend it after a
	 * failed upload.
	 */
	private String mOrderNo;
	/**
	 * The number of upload attempts in sendResult; it is never reset, so the limit of three covers
	 * the whole life of the activity.
	 */
	private int count = 0;//发送订单号次数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_alipay);
		// Views must be looked up before initEvents attaches listeners, and the radio group must
		// exist before plan buttons are added to it.
		initViews();
		initEvents();
		initPayType();// 获取支付方式
	}

	private void initViews() {

		mBtnAlipay = (Button) findViewById(R.id.btn_alipay);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mRgPayMode = (RadioGroup) findViewById(R.id.rg_pay_mode);
	}

	private void initEvents() {
		mBtnCancel.setOnClickListener(onclickListener);
		mBtnAlipay.setOnClickListener(onclickListener);
		mRgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button's tag is the ChargeModeInfo it was built from, so a selection maps
				// straight back to its plan without parsing the label.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				ChargeModeInfo info = (ChargeModeInfo) rb.getTag();
				mChargeInfo = info;
			}
		});
	}

	private View.OnClickListener onclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_alipay:
				pay();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取支付方式
	 */
	private void initPayType() {
		HttpListener httpListener = new HttpListenerAdapter(this) {

			@Override
			public void parser(String json) throws IOException {
				super.parser(json);
				Log.i(TAG, "获取支付方式:" + json);
				// obtainMessage leaves arg1 at 0, so only the success branch below marks the
				// result as usable.
				Message msg = showMsgHandler.obtainMessage(REQUEST_INIT_PAY_MODE);
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resultCode = jsonObj.getString("resultCode");
					// resultCode "0" is success. "-1" with a content field carries the server's
					// own text, and any other code is turned into text through ErrorMap; for
					// example {"resultCode":"-1","content":"x"} gives x.
					if (!"0".equals(resultCode)) {
						String errorMsg = null;
						if ("-1".equals(resultCode)
								&& jsonObj.has("content")) {
							errorMsg = jsonObj.getString("content");
						} else {
							ErrorMap map = new ErrorMap();
							errorMsg = map.get(resultCode);
						}
						Log.e(TAG, "获取支付方式失败:" + errorMsg);
						msg.obj = errorMsg;
					} else {
						msg.arg1 = 1;
						// On success the parsed object itself is passed on, so the handler reads
						// the payType array on its own thread.
						msg.obj = jsonObj;
					}
					showMsgHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is still reported, with the parser's message as obj and
					// arg1 left at 0.
					msg.obj = e.getMessage();
					showMsgHandler.sendMessage(msg);
					Log.e(TAG, "获取支付方式失败:" + e.getMessage());
				}
			}

			@Override
			public void onHttpError(int errorNumber, String errorMsg) {
				super.onHttpError(errorNumber, errorMsg);
				Log.e(TAG, "获取支付方式失败:" + errorMsg);
				Message msg = showMsgHandler.obtainMessage(REQUEST_INIT_PAY_MODE);
				msg.obj = errorMsg;
				showMsgHandler.sendMessage(msg);
			}
		};

		HttpJsonAgent httpAgent = new HttpJsonAgent(httpListener,Constant.URL_GET_PAY_TYPE,"POST");

		// Requests the plans for payType 1, sent as a JSON string body.
		String parameters = "{\"payType\":\"1\"}";
		Log.i(TAG, "URL_GET_PAY_TYPE:http://203.0.113.10:8080/comp/comm/getPayType.do?inputData=" + parameters);
		httpAgent.setParameters(parameters);
		// 启动POST请求
		httpAgent.start();
	}

	/**
	 * 支付宝支付
	 */
	private void pay() {
		// No plan is chosen only when the plan list has not loaded or came back empty.
		if (mChargeInfo == null) {
			ViewHelper.showFailureToast(this, "请选择支付方式：");
			return;
		}
		int appVersion = DeviceHelper.getAppVersion(this);
		String payChannel = "1";
		// lastPrice is the discounted amount in yuan, held as a string: "30.00" becomes 30.0, and
		// a non-numeric value throws NumberFormatException here.
		double payFee = Double.parseDouble(mChargeInfo.getLastPrice());// 金额(元)
		payByGPAY(payChannel, this, this.getApplication().getPackageName(),
				LoginConstant.userId, appVersion, REQUEST_PAY, payFee);
	}

	/**
	 * Created while the activity is being built on the main thread, so its messages are handled
	 * where views can be touched; both HTTP callbacks post here instead of changing views
	 * themselves.
	 */
	private Handler showMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_INIT_PAY_MODE:// 收到获取支付方式
				try {
					// A failed load (arg1 0) adds no buttons and shows nothing, so the user then
					// cannot pay.
					if (msg.arg1 == 1) {
						JSONObject jsonObj = (JSONObject) msg.obj;
						// isNull covers both a missing and an explicit null payType, and either
						// leaves the list empty.
						if (!jsonObj.isNull("payType")) {
							JSONArray payTypeArray = jsonObj
									.getJSONArray("payType");
							RadioButton rb;
							for (int i = 0; i < payTypeArray.length(); i++) {
								JSONObject payTypeObj = payTypeArray
										.getJSONObject(i);
								ChargeModeInfo info = new ChargeModeInfo();
								info.setId(payTypeObj.getString("id"));
								info.setName(payTypeObj.getString("name"));
								info.setLastPrice(payTypeObj
										.getString("lastPrice"));
								info.setMonthNum(payTypeObj
										.getString("monthNum"));
								info.setPrice(payTypeObj.getString("price"));
								info.setRemark(payTypeObj.getString("remark"));
								info.setDiscount(payTypeObj
										.getString("discount"));// 折扣
								// Example label: name Annual, lastPrice 300, price 360 and
								// monthNum 12 give "Annual：300元(原价360元)", then two tabs, then
								// "使用12个月".
								StringBuilder text = new StringBuilder();
								text.append(info.getName());
								text.append("：").append(info.getLastPrice())
										.append("元");
								text.append("(原价" + info.getPrice()).append(
										"元)");
								text.append("\t\t").append("使用")
										.append(info.getMonthNum()).append("个月");
								rb = new RadioButton(getApplicationContext());
								Resources r = getResources();
								int color = r
										.getColor(R.color.pay_mode_text_color);
								int leftPadding = r
										.getDimensionPixelSize(R.dimen.setting_update_data_padding_left);
								// The sizes are read as pixel dimensions, so COMPLEX_UNIT_PX keeps
								// setTextSize from scaling them a second time.
								rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,r.getDimensionPixelSize(R.dimen.setting_pay_radio_text_size));
								rb.setPadding(leftPadding, 0,0, 0);
								rb.setTextColor(color);
								rb.setText(text.toString());
								rb.setTag(info);
								rb.setButtonDrawable(R.drawable.x_radio_pay);
								mRgPayMode.addView(rb);
								// The first plan is checked and also stored directly, so pay() has
								// a plan without depending on the checked-change listener.
								if (i == 0) {
									rb.setChecked(true);
									mChargeInfo = info;
								}
							}
						}
						// This break leaves the switch on success; a failed load falls through to
						// the break below.
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
				break;
			case REQUEST_PAY:
				try {
					// arg1 1 means the server accepted the payment record, so the screen closes.
					if (msg.arg1 == 1) {
						finish();
					} else {
						// 上传失败时重新发送支付结果并提示
						if(!TextUtils.isEmpty(mOrderNo)){
							// Each retry goes through sendResult, whose counter closes the screen
							// after three attempts.
							sendResult(mOrderNo);
						}
						ViewHelper.showToast(getApplicationContext(),msg.obj.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
				break;
			}
		};
	};

	/**
	 * 支付结果
	 * 
	 * @param resultCode
	 *            返回码，0000代表交易成功
	 * @param resultInfo
	 *            支付返回信息，以#分隔，首项为订单号
	 */
	@Override
	protected void payResult(String resultCode, String resultInfo) {
		Log.i("", "payResult:" + resultCode + "***" + resultInfo);
		StringBuilder msg = new StringBuilder();
		// The stored log line records success as true or false, not the raw code.
		msg.append("支付状态：").append("0000".equals(resultCode));
		msg.append("支付结果：").append(resultInfo);
		SysUtils.saveLog(this, SysUtils.LogTypeCode.PAYMENT, msg.toString());
		// Only code 0000 is reported to the server; any other result is logged and otherwise
		// ignored.
		if("0000".equals(resultCode)){
			// resultInfo "A100#x#y" gives order number A100, while a value of only "#" splits to
			// an empty array, which the length check skips.
			String[] array = resultInfo.split("#");
			if(array.length>0){
				String orderNo = array[0] ;
				mOrderNo = orderNo;
				sendResult(orderNo);
			}
		}
	}

	/**
	 * 发送支付结果，最多发送3次
	 * @param oderNo 订单号
	 */
	private void sendResult(String oderNo) {
		// Trace: payResult makes attempt 1 (count 1), two failures retry as attempts 2 and 3, and
		// a third failure reaches this check with count 3 and closes the screen.
		if(count >= 3){
			finish();
			return ;
		}
		count ++;
		// 发送支付结果
		JSONObject payObj = new JSONObject();
		try {
			payObj.put("partyId", LoginConstant.userId);
			payObj.put("appVersion", DeviceHelper.getAppVersion(this));
			payObj.put("appPlatform", "android");
			// The time is taken fresh on each attempt, so a retry carries a later time than the
			// first upload.
			payObj.put("tradeTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date()));
			// mChargeInfo is non-null here because pay() does not start without it.
			payObj.put("payType", mChargeInfo.getId());
			payObj.put("channelCode", "1");
			payObj.put("orderNo", oderNo);
			final String json = payObj.toString();
			

			HttpListener httpListener = new HttpListenerAdapter(this) {

				@Override
				public void parser(String json) throws IOException {
					Log.i(TAG, "发送支付结果:" + json);
					Message msg = showMsgHandler.obtainMessage(REQUEST_PAY);
					try {
						JSONObject jsonObj = new JSONObject(json);
						String resultCode = jsonObj.getString("resultCode");
						if (!"0".equals(resultCode)) {
							String errorMsg = null;
							if ("-1".equals(resultCode)
									&& jsonObj.has("content")) {
								errorMsg = jsonObj.getString("content");
							} else {
								ErrorMap map = new ErrorMap();
								errorMsg = map.get(resultCode);
							}
							Log.e(TAG, "发送支付结果失败:" + errorMsg);
							msg.obj = errorMsg;
						} else {
							msg.arg1 = 1;
							// On success the content field becomes the message; a reply without it
							// throws JSONException and takes the failure path.
							msg.obj = jsonObj.getString("content");
							// Paid state is set in memory and saved as the string "true", and the
							// expiry flag is set to "0".
							LoginConstant.isPay = true;
							SysUtils.setChargeState(getApplicationContext(), LoginConstant.isPay + "");
							LoginConstant.setExpired(getApplicationContext(), "0");
							
						}
						showMsgHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						msg.obj = e.getMessage();
						showMsgHandler.sendMessage(msg);
						Log.e(TAG, "发送支付结果失败:" + e.getMessage());
					}
				}

				@Override
				public void onHttpError(int errorNumber, String errorMsg) {
					// Network failures post the same failure message as a rejected reply, so they
					// also cause a retry.
					Log.e(TAG, "发送支付结果失败:" + errorMsg);
					Message msg = showMsgHandler.obtainMessage(REQUEST_PAY);
					msg.obj = errorMsg;
					showMsgHandler.sendMessage(msg);
				}
			};

			HttpJsonAgent httpAgent = new HttpJsonAgent(httpListener,Constant.URL_PAY_RESULT_UPLOAD, "POST");

			Log.i(TAG, "PAY_RESULT_UPLOAD:http://203.0.113.10:8080/comp/comm/clientUpUserPayInfo.do?inputData=" + json);
			httpAgent.setParameters(json);
			// 启动POST请求
			httpAgent.start();

		} catch (JSONException e) {
			// A JSON build error sends nothing and posts no message, so no retry follows, even
			// though count was already raised.
			e.printStackTrace();
		}
	}
}
