/*
 * Downloads the secure payment installer over HTTP or HTTPS to a local file and reports only
 * success or failure.
 */
package cn.com.zalvono.pay.sdk.gpay;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 安全支付服务安装包的下载
 */
class NetworkManager {

	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 30000;

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection) {
			((HttpsURLConnection) conn).setHostnameVerifier(new HostnameChecker(this));
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/** 下载到文件, 成功返回 true */
	boolean urlDownloadToFile(String url, String path) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			// Only 200 is accepted; for example, 206 or 304 also returns false.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// copyToFile closes the input stream. disconnect in finally runs on every path,
			// including the early return.
			BaseHelper.copyToFile(conn.getInputStream(), path);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
