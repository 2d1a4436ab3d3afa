/*
 * Base for response wrappers; it reads the common ret, retMsg and sysMsg status fields from a JSON
 * object.
 */
package cn.com.zalvono.pay.sdk.api;

import org.json.JSONObject;

public abstract class BaseRet {
	
	public BaseRet(JSONObject json){
		this.result = json.optString("ret");
		this.retMsg = json.optString("retMsg");
		this.sysMsg = json.optString("sysMsg");
	}
	
	private String result;
	private String retMsg;
	private String sysMsg;
	public final String getResult() {
		return result;
	}
	public final String getRetMsg() {
		return retMsg;
	}
	public final String getSysMsg() {
		return sysMsg;
	}
	
	/**
	 * Counts as success only when ret is exactly "0001"; a missing ret reads as an empty string
	 * and so counts as a failure.
	 */
	public final boolean isSuccess(){
		return "0001".equals(result);
	}
	
	public final boolean isFail(){
		return !isSuccess();
	}

}
