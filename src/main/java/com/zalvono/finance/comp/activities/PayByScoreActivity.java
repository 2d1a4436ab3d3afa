/*
 * Lets the user trade score for a pay mode. onCreate starts two requests, one for the available
 * pay modes and one for the user's score. Every network callback posts a Message to
 * showMsgHandler, tagged with one of the what codes. The handler turns pay modes into radio
 * buttons, shows the score, or toasts the exchange result. Checking a radio button stores its
 * ChargeModeInfo in mChargeInfo, and exchangeScore sends that mode's id. On success it marks the
 * user as paid, like a card payment.
 */
package com.zalvono.finance.comp.activities;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.ChargeModeInfo;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.net.HttpListenerAdapter;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换
 */
public class PayByScoreActivity extends BaseActivity {
	/**
	 * These what codes must stay distinct, because showMsgHandler switches on msg.what to decide
	 * how to read msg.obj. msg.obj is a JSONObject only for a successful pay-mode reply and a
	 * String in every other case.
	 */
	public static final int REQUEST_EXCHANGE_SCORE = 0; //积分兑换
	private static final int HANDLER_GET_SCORE = 2; //获取积分
	public static final int REQUEST_INIT_PAY_MODE = 1; //获取支付方式
	private static final String TAG = PayByScoreActivity.class.getCanonicalName();
	private TextView mTvScore;
	private Button mBtnExchange;
	private Button mBtnCancel;
	private RadioGroup mRgPayMode;
	/**
	 * This is the pay mode exchangeScore will send. It stays null until the pay-mode reply builds
	 * at least one radio button.
	 */
	private ChargeModeInfo mChargeInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_by_score);
		
		initViews();
		initEvents();
		// Both requests start without waiting on each other, so their replies may arrive in either
		// order.
		initPayType();
		getUserScore();
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		mBtnExchange = (Button) findViewById(R.id.btn_score_exchange);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTvScore = (TextView) findViewById(R.id.tv_score);
		mRgPayMode = (RadioGroup) findViewById(R.id.rg_pay_mode);
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		mBtnExchange.setOnClickListener(onclickListener);
		mBtnCancel.setOnClickListener(onclickListener);
		mRgPayMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every button added by the pay-mode reply carries its ChargeModeInfo as its tag,
				// so the tag is the selected mode.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				ChargeModeInfo info = (ChargeModeInfo) rb.getTag();
				mChargeInfo = info;
			}
		});
	}

	/**
	 * 获取支付方式
	 */
	private void initPayType() {
		HttpListener listener = new HttpListenerAdapter(this) {
			
			@Override
			public void parser(String content) throws IOException {
				super.parser(content);
				
				String json = content;
				Log.i(TAG, "获取支付方式:" + content);
				// On success the whole JSONObject goes to the handler as msg.obj. The radio
				// buttons are built there rather than inside the callback.
				Message msg = showMsgHandler.obtainMessage(REQUEST_INIT_PAY_MODE);
				
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resultCode = jsonObj.getString("resultCode");
					
					if (!"0".equals(resultCode)) { //失败
						String errorMsg;
						
						if ("-1".equals(resultCode) && jsonObj.has("content")) {
							errorMsg = jsonObj.getString("content");
						} else { //根据错误码-返回不同的错误信息
							ErrorMap map = new ErrorMap();
							errorMsg = map.get(resultCode);
						}
						
						Log.e(TAG, "获取支付方式失败:" + errorMsg);
						msg.obj = errorMsg;
					} else { //成功
						msg.arg1 = 1;
						msg.obj = jsonObj;
					}
					showMsgHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
					showMsgHandler.sendMessage(msg);
					Log.e(TAG, "获取支付方式失败:" + e.getMessage());
				}
			}
			
			public void onHttpError(int state, String msg) {
				super.onHttpError(state, msg);
				Log.e(TAG, "获取支付方式失败:" + msg);
				Message message = showMsgHandler.obtainMessage(REQUEST_INIT_PAY_MODE);
				message.obj = msg;
				showMsgHandler.sendMessage(message);
			}
		};
		
		HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_GET_PAY_TYPE, "POST");
		Log.i(TAG, "URL_GET_PAY_TYPE:http://203.0.113.10:8080/comp/comm/getPayType.do?inputData={\"payType\":\"2\"}");
		
		// The request body is the same fixed JSON on every call.
		httpAgent.setParameters("{\"payType\":\"2\"}");
		httpAgent.start();
	}
	
	private Handler showMsgHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			String msgStr;
			
			switch (msg.what) {
			// Exchange replies always use the plain toast, whatever arg1 holds, so failures and
			// successes look alike.
			case REQUEST_EXCHANGE_SCORE:
				msgStr = (String) msg.obj;
				ViewHelper.showToast(PayByScoreActivity.this, msgStr);
				
				break;
				
			case REQUEST_INIT_PAY_MODE:
				try {
					if (msg.arg1 == 1) {
						JSONObject jsonObj = (JSONObject) msg.obj;
						
						// A missing or null payType adds no buttons, which leaves mChargeInfo
						// null, so exchangeScore refuses to run.
						if (!jsonObj.isNull("payType")) {
							JSONArray payTypeArray = jsonObj.getJSONArray("payType");
							JSONObject item = null;
							ChargeModeInfo info;
							
							for (int i = 0; i < payTypeArray.length(); i++) {
								// Each item must carry all seven keys. getString throws on a
								// missing one, the catch below only logs it, and buttons already
								// added for earlier items stay.
								item = payTypeArray.getJSONObject(i);
								info = new ChargeModeInfo();
								info.setId(item.getString("id"));
								info.setName(item.getString("name"));
								info.setLastPrice(item.getString("lastPrice"));
								info.setMonthNum(item.getString("monthNum"));
								info.setPrice(item.getString("price"));
								info.setRemark(item.getString("remark"));
								info.setDiscount(item.getString("discount"));
								
								StringBuilder text = new StringBuilder();
								// For an item with name "A", lastPrice "100" and monthNum "3", the
								// label reads "A：100分", then a tab, then "使用3个月".
								text.append(info.getName()).append("：").append(info.getLastPrice()).append("分");
								text.append("\t").append("使用").append(info.getMonthNum()).append("个月");
								
								RadioButton rb = new RadioButton(PayByScoreActivity.this.getApplicationContext());
								Resources resources = PayByScoreActivity.this.getResources();
								int textColor = resources.getColor(R.color.pay_mode_text_color);
								int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.setting_pay_radio_text_size);
								int left = resources.getDimensionPixelSize(R.dimen.setting_update_data_padding_left);
								
								// The size comes from getDimensionPixelSize, so it is applied in
								// COMPLEX_UNIT_PX to avoid scaling it a second time.
								rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimensionPixelSize);
								rb.setTextColor(textColor);
								rb.setText(text.toString());
								rb.setTag(info);
								rb.setPadding(left, 0, 0, 0);
								rb.setButtonDrawable(R.drawable.x_radio_pay);
								mRgPayMode.addView(rb);
								
								// The first mode is checked and also stored directly, so an
								// exchange works without the user tapping any button.
								if (i == 0) {
									rb.setChecked(true);
									mChargeInfo = info;
								}
							}
						}
					} else {
						// A failed pay-mode load shows the message and closes the screen, since no
						// mode could be offered.
						msgStr = (String) msg.obj;
						ViewHelper.showToast(PayByScoreActivity.this, msgStr);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage());
				}
				
				break;
				
			case HANDLER_GET_SCORE:
				String score = (String) msg.obj;
				
				// Any failure, including a transport error, shows "0" instead of the error text
				// carried in msg.obj.
				if (msg.arg1 != 1) {
					score = "0";
				} 
				
				mTvScore.setText(score);
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 单击事件
	 */
	private View.OnClickListener onclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The exchange button sends a request. The cancel button just closes the screen
			// without saving anything.
			switch (v.getId()) {
			case R.id.btn_score_exchange:
				exchangeScore();
				
				break;
				
			case R.id.btn_cancel:
				finish();
				
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 积分兑换
	 */
	private void exchangeScore() {
		// This guards the mChargeInfo.getId() call below. The toast appears only before any pay
		// mode has loaded or when none was returned.
		if (mChargeInfo == null) {
			ViewHelper.showFailureToast(this, "请选择支付方式：");
			return;
		}
		HttpListener listener = new HttpListenerAdapter(PayByScoreActivity.this) {
			public void parser(String content) throws IOException {
				super.parser(content);
				
				String json = content;
				Log.i(TAG, "积分兑换:" + content);
				Message msg = showMsgHandler.obtainMessage(REQUEST_EXCHANGE_SCORE);
				
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resultCode = jsonObj.getString("resultCode");
					
					// This uses the same error mapping as the other callbacks: "-1" with content
					// uses the server text, and other codes go through ErrorMap.
					if (!"0".equals(resultCode)) {
						String errorMsg;
						
						if ("-1".equals(resultCode) && jsonObj.has("content")) {
							errorMsg = jsonObj.getString("content");
						} else { //根据错误码-返回不同的错误信息
							ErrorMap map = new ErrorMap();
							errorMsg = map.get(resultCode);
						}
						
						Log.e(TAG, "积分兑换失败:" + errorMsg);
						msg.obj = errorMsg;
					} else {
						msg.arg1 = 1;
						msg.obj = "兑换成功！";
						if (jsonObj.has("content")) {
							msg.obj = jsonObj.getString("content");
						}
						 // Success stores the paid flag as card payment does, but the screen stays
						 // open and the shown score is not refreshed.
						 LoginConstant.isPay = true;
						 SysUtils.setChargeState(getApplicationContext(), LoginConstant.isPay + "");
						 LoginConstant.setExpired(getApplicationContext(), "0");
					}
					showMsgHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
					showMsgHandler.sendMessage(msg);
					Log.e(TAG, "积分兑换失败:" + e.getMessage());
				}
			}

			public void onHttpError(int state, String msg) {
				super.onHttpError(state, msg);
				Log.e(TAG, "积分兑换失败:" + msg);
				Message message = showMsgHandler.obtainMessage(REQUEST_EXCHANGE_SCORE);
				message.obj = msg;
				showMsgHandler.sendMessage(message);
			}
		};

		JSONObject json = new JSONObject();
		
		try {
			json.put("partyId", LoginConstant.userId);
			// payType carries the id of the selected mode.
			json.put("payType", mChargeInfo.getId());
			
			HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_EXCHANGE_SCORE, "POST");
			Log.i(TAG, "URL_EXCHANGE_SCORE:http://203.0.113.10:8080/comp/comm/exchangeMember.do?inputData=" + json.toString());
			
			httpAgent.setParameters(json.toString());
			httpAgent.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取用户积分
	 */
	private void getUserScore() {
		HttpListener listener = new HttpListenerAdapter(this) {
			
			@Override
			public void parser(String content) throws IOException {
				String json = content;
				Log.i(TAG, "获取用户积分:" + content);
				Message msg = showMsgHandler.obtainMessage(HANDLER_GET_SCORE);
				
				try {
					JSONObject jsonObj = new JSONObject(json);
					String resultCode = jsonObj.getString("resultCode");
					
					if (!"0".equals(resultCode)) { //失败
						String errorMsg;
						
						if ("-1".equals(resultCode) && jsonObj.has("content")) {
							errorMsg = jsonObj.getString("content");
						} else { //根据错误码-返回不同的错误信息
							ErrorMap map = new ErrorMap();
							errorMsg = map.get(resultCode);
						}
						
						Log.e(TAG, "获取用户积分:失败:" + errorMsg);
						msg.obj = errorMsg;
					} else { //成功
						msg.arg1 = 1;
						// totalScore is passed through as a string and shown as-is.
						msg.obj = jsonObj.getString("totalScore");
					}
					showMsgHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
					showMsgHandler.sendMessage(msg);
					Log.e(TAG, "获取用户积分失败:" + e.getMessage());
				}
			}
			
			public void onHttpError(int state, String msg) {
				Log.e(TAG, "获取用户积分失败:" + msg);
				Message message = showMsgHandler.obtainMessage(HANDLER_GET_SCORE);
				message.obj = msg;
				showMsgHandler.sendMessage(message);
			}
		};
		
		try {
			JSONObject param = new JSONObject();
			// The score is looked up by phone and userAccount from LoginConstant, not by partyId.
			param.put("phone", LoginConstant.phone);
			param.put("userAccount", LoginConstant.userAccount);
			String paramJson = param.toString();
			
			HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_GET_USER_SCORE, "POST");
			Log.i(TAG, "GET_USER_SCORE:http://203.0.113.10:8080/comp/comm/clientGetUserScore.do?inputData=" + paramJson);
			
			httpAgent.setParameters(paramJson);
			httpAgent.start();
		} catch (Exception e) {
			Log.e(TAG, "获取用户积分失败:" + e.getMessage());
		}
	}
}
