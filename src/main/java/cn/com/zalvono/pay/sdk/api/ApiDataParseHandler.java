/*
 * Defines how a raw response string becomes a result object, with two base classes that turn the
 * text into a UTF-8 byte stream or a JSONObject before handing it to a subclass. PAY_INFO is the
 * shared JSON instance.
 */
package cn.com.zalvono.pay.sdk.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

public interface ApiDataParseHandler {
	
	public static final ApiDataParseHandler PAY_INFO = new PayInfoJsonHandler();
	
	public Object parseRet(String data);

	public static abstract class SAXApiDataParseHandler implements
			ApiDataParseHandler {

		abstract Object parseStream(InputStream inputStream);

		/**
		 * Any failure, including null data, silently yields null.
		 */
		@Override
		public Object parseRet(String data) {
			Object retObj = null;
			try {
				retObj = parseStream(new ByteArrayInputStream(
						data.getBytes("UTF-8")));
			} catch (Exception e) {
			}

			return retObj;

		}
	}

	public static abstract class JSONApiDataParseHandler implements
			ApiDataParseHandler {

		abstract Object parseObject(JSONObject json);

		@Override
		public Object parseRet(String data) {
			Object retObj = null;
			try {
				// Malformed JSON, or an exception thrown while building the result, is printed and
				// turns into a null return.
				retObj = parseObject(new JSONObject(data));
			} catch (Exception e) {
				e.printStackTrace();
			}

			return retObj;

		}
	}

}
