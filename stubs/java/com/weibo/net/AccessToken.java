// Stand-in for the Sina Weibo SDK (com.weibo.net): not the real SDK, written from the app's calls.
package com.weibo.net;

/**
 * 一个微博访问令牌：令牌串、应用密钥，以及到期时刻（毫秒，由调用方设置）
 */
public class AccessToken {

	private String mToken;
	private String mSecret;
	private long mExpiresIn;

	public AccessToken(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getToken() {
		return mToken;
	}

	public void setExpiresIn(long expiresIn) {
		mExpiresIn = expiresIn;
	}
}
