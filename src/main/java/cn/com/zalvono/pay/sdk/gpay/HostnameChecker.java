/*
 * A hostname verifier that passes every check to the platform's default HttpsURLConnection
 * verifier; the stored NetworkManager is never consulted.
 */
package cn.com.zalvono.pay.sdk.gpay;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class HostnameChecker implements HostnameVerifier {

	final NetworkManager manager;

	HostnameChecker(NetworkManager networkManager) {
		this.manager = networkManager;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// 使用系统默认的主机名校验
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
