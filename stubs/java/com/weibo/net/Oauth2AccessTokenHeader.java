// Stand-in for the Sina Weibo SDK (com.weibo.net): not the real SDK, written from the app's calls.
package com.weibo.net;

/**
 * OAuth2 方式的授权头："OAuth2 " 加令牌串
 */
public class Oauth2AccessTokenHeader {

	public static final String PREFIX = "OAuth2 ";

	public String getAuthorization(AccessToken token) {
		return PREFIX + token.getToken();
	}
}
