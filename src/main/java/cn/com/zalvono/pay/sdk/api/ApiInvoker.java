/*
 * Sends one form-encoded HTTP POST to a fixed URL and hands the response body to an
 * ApiDataParseHandler, returning whatever parseRet produces. Each invoke builds a fresh
 * DefaultHttpClient with the timeouts, so an instance holds no connection state between calls.
 * Network errors, non-2xx statuses and parser exceptions all end as null.
 */
package cn.com.zalvono.pay.sdk.api;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 以表单 POST 调用支付服务器的接口, 把应答交给解析器
 */
public class ApiInvoker {

	/**
	 * Milliseconds, used both for connecting and for waiting on data.
	 */
	private static final int TIMEOUT = 30000;

	private final ApiDataParseHandler handler;

	private final String url;

	private final List<NameValuePair> params;

	public ApiInvoker(Configuration configuration, ApiDataParseHandler handler,
			String url, List<NameValuePair> params) {
		this.handler = handler;
		this.url = url;
		this.params = params;
	}

	/**
	 * 发送请求(阻塞, 不要在 UI 线程调用)
	 * 
	 * @return 解析器的结果; 网络出错、服务器出错或无法解析时为 null
	 */
	public Object invoke() {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(url);
			// The parameters are form-encoded as UTF-8, matching the charset used to read the
			// reply.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			int status = response.getStatusLine().getStatusCode();
			// The body is read even for a non-2xx status. A response without an entity gives an
			// empty string.
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			// Only 2xx statuses reach the parser; for example, 404 or 500 returns null.
			if (status < 200 || status >= 300) {
				return null;
			}
			// Exceptions thrown by parseRet are caught below as well and become null.
			return handler.parseRet(body);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
