/*
 * JSON parser behind PAY_INFO; it wraps each parsed response object in a PayInfoRet.
 */
package cn.com.zalvono.pay.sdk.api;

import org.json.JSONObject;

class PayInfoJsonHandler extends ApiDataParseHandler.JSONApiDataParseHandler {

	public PayInfoRet parsePayInfo(JSONObject jobj) {
		return new PayInfoRet(jobj);
	}

	@Override
	public Object parseObject(JSONObject json) {
		return parsePayInfo(json);
	}

}
