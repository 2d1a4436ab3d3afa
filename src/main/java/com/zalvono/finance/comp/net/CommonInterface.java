/*
 * Requests an SMS verification code for a phone number and reports the outcome to a
 * caller-supplied Handler. Input is checked first, then a per-module static flag decides whether
 * another send is allowed. On success that flag is cleared, and a delayed task on the same Handler
 * sets it again after three minutes. The request goes out through HttpJsonAgent on a worker
 * thread, and the nested HttpListenerAdapter turns the JSON reply or a transport error into a
 * Message whose obj holds the text to show.
 */
package com.zalvono.finance.comp.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.Constant.ValidateCodeAuthorModule;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonInterface {
	private static final String TAG = CommonInterface.class.getCanonicalName();	
	
	/**
	 * 3 * 60 * 1000 = 180000 ms, the three-minute wait before the same module may send again.
	 */
	private static final long SEND_INTERVAL_MILIS=3*60*1000;
	
	/**
	 * One flag per auth module; being static, each limit spans every caller in the process that
	 * sends codes for that module.
	 */
	private static boolean enableSendRegisteValidateCode = true;
	private static boolean enableSendReBindValidateCode = true;
	private static boolean enableSendForgetValidateCode = true;
	private static boolean enableSendActivationCardValidateCode = true;
	
	public static void sendValidateCode(final Context context ,final String moblie,final Handler showMsgHandler, final int authModuleId) {
		
		if(TextUtils.isEmpty(moblie)) {
			ViewHelper.showFailureToast(context, "手机号不能为空！");
		}else if(!Utils.isMobile(moblie)) {
			ViewHelper.showFailureToast(context, "手机号不正确！");
		}else{
			// An authModuleId outside the four known modules keeps this true and never clears a
			// flag, so such ids are never rate-limited.
			boolean isEnableSend = true;
			if (ValidateCodeAuthorModule.REGISTE == authModuleId) { // 注册验证码发送状态
				isEnableSend = enableSendRegisteValidateCode;
			} else if (ValidateCodeAuthorModule.RE_BIND_MOBILE == authModuleId) { // 重新绑定，发送状态
				isEnableSend = enableSendReBindValidateCode;
			} else if (ValidateCodeAuthorModule.FORGET_PASSWORD == authModuleId) { // 忘记密码，发送状态
				isEnableSend = enableSendForgetValidateCode;
			} else if (ValidateCodeAuthorModule.ACTIVATION_CARD == authModuleId) { // 激活卡，发送状态
				isEnableSend = enableSendActivationCardValidateCode;
			}
			
			Log.i("", "isEnableSend:"+isEnableSend);
			if(!isEnableSend){
				// 三分钟发送一次验证码，每个验证之间独立。
				ViewHelper.showToast(context, "请3分钟后再发！");
			}else{
				final HttpListener listener = new HttpListenerAdapter(context) {
					
					@Override
					public void parser(final String json) throws IOException {
						super.parser(json);
						Log.i(TAG, "获取验证码结果:"+json);
						// A message from obtainMessage starts with arg1 0, which the receiver sees
						// on every failure path; only success sets arg1 to 1.
						Message msg = showMsgHandler.obtainMessage();
						try {
							JSONObject jsonObj = new JSONObject(json);
							
							String resultCode = jsonObj.getString("resultCode");
							if(!"0".equals(resultCode)) {
								String errorMsg;  
								// "-1" with a content field carries the server's own text; any
								// other non-zero code is looked up in ErrorMap.
								if ("-1".equals(resultCode) && jsonObj.has("content")) {
									errorMsg = jsonObj.getString("content");
								} else {
									ErrorMap map = new ErrorMap();
									errorMsg = map.get(resultCode);  
								}
								  
								Log.e(TAG, "获取验证码失败:"+errorMsg);
								msg.obj = errorMsg;
								
							}else{
								if (ValidateCodeAuthorModule.REGISTE == authModuleId) { // 注册验证码发送状态
									enableSendRegisteValidateCode = false;
								} else if (ValidateCodeAuthorModule.RE_BIND_MOBILE == authModuleId) { // 重新绑定，发送状态
									enableSendReBindValidateCode = false;
								} else if (ValidateCodeAuthorModule.FORGET_PASSWORD == authModuleId) { // 忘记密码，发送状态
									enableSendForgetValidateCode = false;
								} else if (ValidateCodeAuthorModule.ACTIVATION_CARD == authModuleId) { // 激活卡，发送状态
									enableSendActivationCardValidateCode = false;
								}
								msg.arg1=1;
								msg.obj = "短信已发送！";
								// The task runs on showMsgHandler's thread after
								// SEND_INTERVAL_MILIS; until then this module's sends only show
								// the wait toast.
								showMsgHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										switch (authModuleId) {
										case ValidateCodeAuthorModule.REGISTE:
											enableSendRegisteValidateCode=true;
											break;
										case ValidateCodeAuthorModule.RE_BIND_MOBILE:
											enableSendReBindValidateCode=true;
											break;
										case ValidateCodeAuthorModule.FORGET_PASSWORD:
											enableSendForgetValidateCode=true;
											break;
										case ValidateCodeAuthorModule.ACTIVATION_CARD:
											enableSendActivationCardValidateCode=true;
											break;
										}
									}
								}, SEND_INTERVAL_MILIS);
							}
							
							 showMsgHandler.sendMessage(msg); 
							
						} catch (JSONException e) {
							e.printStackTrace();
							msg.obj =e.getMessage();
							showMsgHandler.sendMessage(msg);
							Log.e(TAG, "获取验证码失败:"+e.getMessage());
						}
					}
					
					@Override
					public void onHttpError(int requestid, String msg) {
						super.onHttpError(requestid, msg);
						Log.e(TAG, "获取验证码失败:"+msg);
						Message message = showMsgHandler.obtainMessage();
						message.obj = msg;
						showMsgHandler.sendMessage(message);
					}
				};
				// Failures while building or starting the request are only logged; the handler
				// receives no message in that case.
				try {
					JSONObject param = new JSONObject();
					param.put("phone", moblie); 
					param.put("authModuleId", authModuleId); 
					
					String paramJson = param.toString();
					
					HttpJsonAgent httpAgent = new HttpJsonAgent(listener, Constant.URL_SEND_VALIDATE_CODE, "POST");
					
					Log.i(TAG, "sendValidateCode:http://203.0.113.59:8080/comp/comm/authCodeApply.do?inputData="+paramJson);
					
					httpAgent.setParameters(paramJson);
					httpAgent.start();
				} catch (Exception e) {
					Log.e(TAG, "获取验证码失败:"+e.getMessage());
				}
			}
		}
	}
}
