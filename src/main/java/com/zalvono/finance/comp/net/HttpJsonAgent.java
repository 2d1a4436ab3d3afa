/*
 * Runs one HTTP request on its own thread and reports each stage to an HttpListener. start spawns
 * the thread, and run then calls onHttpStart. It performs a GET or a form-encoded POST with
 * 60-second connect and read timeouts, then passes the body text to parser or a message to
 * onHttpError. The cancel flag is checked before sending and after the response, and cancelled
 * runs skip parsing, errors and onHttpComplete. All listener callbacks run on the worker thread,
 * not the caller's.
 */
package com.zalvono.finance.comp.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpJsonAgent implements Runnable {
	private static final int TIMEOUT = 1000 * 60;

	private String url;

	private String method = HttpGet.METHOD_NAME;
	private HttpListener listener;

	private int requestid = -1;
	private boolean cancel = false;
	private String parameters = null;

	/**
	 * requestid is echoed back in every listener callback so one listener can tell several
	 * requests apart; the shorter constructors pass -1.
	 */
	public HttpJsonAgent(HttpListener listener, String url, String method,
			int requestid) {
		super();
		this.listener = listener;
		this.method = method;
		this.url = url;
		this.requestid = requestid;
	}

	public HttpJsonAgent(HttpListener listener, String url) {
		this(listener, url, HttpGet.METHOD_NAME, -1);
	}

	public HttpJsonAgent(HttpListener listener, String url, String method) {
		this(listener, url, method, -1);
	}

	public void start() {
		new Thread(this).start();
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return this.method;
	}

	public void setRequestID(int requestid) {
		this.requestid = requestid;
	}

	public int getRequestID() {
		return this.requestid;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public boolean isCancel() {
		return cancel;
	}

	@Override
	public void run() {
		this.listener.onHttpStart(requestid);
		HttpClient httpClient = null;
		try {
			if (this.cancel) {
				this.listener.onHttpCancel(requestid);
				return;
			}
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT);

			httpClient = new DefaultHttpClient();
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			String responseText;
			// The test is "GET".endsWith(method), so "GET" takes this branch and "POST" takes the
			// else branch; GET sends no parameters.
			if (HttpGet.METHOD_NAME.endsWith(method)) {
				HttpGet get = new HttpGet(url);
				get.setParams(httpParameters);
				responseText = httpClient.execute(get, responseHandler);
			} else {
				HttpPost post = new HttpPost(url);
				post.setParams(httpParameters);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The whole parameters string travels as a single form field named inputData,
				// URL-encoded as UTF-8.
				params.add(new BasicNameValuePair("inputData", parameters));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "utf-8");
				post.setEntity(entity);
				// BasicResponseHandler returns the body as a string and throws
				// HttpResponseException for status codes of 300 or above, which the catch below
				// maps to the server-error text.
				responseText = httpClient.execute(post, responseHandler);
			}
			if (this.cancel) {
				this.listener.onHttpCancel(requestid);
				return;
			}
			
			if(!cancel) {
				listener.parser(responseText);
			}
		} catch (HttpHostConnectException e) {
			if(!cancel)
				listener.onHttpError(requestid, "无线网络错误，请检查网络设置");
		}catch (ConnectTimeoutException e) {
			if(!cancel)
				listener.onHttpError(requestid, "无线网络错误，请检查网络设置");
		}catch (HttpResponseException e) {
			if(!cancel)
				listener.onHttpError(requestid, "服务器内部错误，请联系客服人员");
		} catch(Exception e) {
			if(!cancel)
				listener.onHttpError(requestid, "未知错误，或请联系客服人员");
			e.printStackTrace();
		}finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
			if(!cancel)
				this.listener.onHttpComplete(requestid);
		}
	}
}
