// Stand-in for the Sina Weibo SDK (com.weibo.net): not the real SDK, written from the app's calls.
package com.weibo.net;

/**
 * 保存请求所用的授权方式；未设置时请求没有授权头，会被拒绝
 */
public class Utility {

	private static Oauth2AccessTokenHeader sAuthorization;

	public static synchronized void setAuthorization(Oauth2AccessTokenHeader auth) {
		sAuthorization = auth;
	}

	/** 令牌对应的授权头，未设置授权方式或没有令牌时为 null */
	static synchronized String getAuthorizationHeader(AccessToken token) {
		if (sAuthorization == null || token == null) {
			return null;
		}
		return sAuthorization.getAuthorization(token);
	}
}
