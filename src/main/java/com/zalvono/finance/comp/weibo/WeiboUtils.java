/*
 * Stores a Sina Weibo token in the given preferences and tells whether a token can still be used;
 * both methods are static.
 */
package com.zalvono.finance.comp.weibo;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvono.finance.comp.activities.SinaWeiboLoginActivity2;

/**
 * 本地保存的新浪微博令牌
 */
public class WeiboUtils {

	/**
	 * 保存令牌、uid 和到期时刻（毫秒）；传 ("", "", 0) 即清空
	 */
	public static void updateLocalToken(SharedPreferences sp, String token, String uid, long expiresAt) {
		sp.edit()
				.putString(SinaWeiboLoginActivity2.mLocalToken, token)
				.putString("uid", uid)
				.putLong(SinaWeiboLoginActivity2.mLocalExpireIn, expiresAt)
				.commit();
	}

	/**
	 * 有令牌，且未到期（到期时刻为 0 表示不过期）
	 */
	public static boolean isSessionValid(String token, long expiresAt) {
		// A cleared token fails here even with expiry 0, because the empty check comes first.
		return !TextUtils.isEmpty(token)
				&& (expiresAt == 0 || System.currentTimeMillis() < expiresAt);
	}
}
