/*
 * Response wrapper that adds the order details when the status is successful.
 */
package cn.com.zalvono.pay.sdk.api;

import org.json.JSONObject;

public class PayInfoRet extends BaseRet {
	
	public PayInfoRet(JSONObject json) {
		super(json);
		// pay stays null on failure. A successful response without an order object makes fromJson
		// throw, which JSONApiDataParseHandler turns into a null result.
		if(isSuccess()){
			pay = PayInfo.fromJson(json.optJSONObject("order"));
		}
		
	}

	private PayInfo pay;

	public PayInfo getPay() {
		return pay;
	}

}
