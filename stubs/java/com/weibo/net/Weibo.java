// Stand-in for the Sina Weibo SDK (com.weibo.net): not the real SDK, written from the app's calls.
// It keeps in memory the Weibo account that signs in, the tokens it hands out and what is posted.
package com.weibo.net;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 新浪微博的替身：授权时为当前登录的微博账号（uid）发放令牌，发微博时核对令牌并记下内容
 */
public class Weibo {

	/** 令牌有效期（秒） */
	private static final long TOKEN_LIFETIME = 24 * 60 * 60;

	private static final String APP_SECRET = "stand-in-app-secret";

	private static Weibo sInstance;

	/** 下一次授权时登录的微博账号，null 表示没有账号，授权失败 */
	private static String sNextUid;
	/** 发放的令牌 → uid */
	private static final Map<String, String> sTokenUids = new HashMap<String, String>();
	/** 发放的令牌 → 到期时刻（毫秒） */
	private static final Map<String, Long> sTokenExpiry = new HashMap<String, Long>();
	private static final List<String> sPosts = new ArrayList<String>();

	private AccessToken mAccessToken;
	private String mUid;

	/** 授权结果 */
	public interface AuthListener {
		/** expiresIn：令牌有效的秒数 */
		void onComplete(String token, String uid, long expiresIn);

		void onError(String msg);
	}

	/** 请求结果 */
	public interface RequestListener {
		void onComplete(String response);

		void onError(String msg);
	}

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		mUid = uid;
	}

	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * 授权：为当前微博账号发放新令牌
	 */
	public void authorize(Context context, AuthListener listener) {
		// Unlike Sina's service, no sign-in page or network call occurs: the token is a random
		// string kept in memory for the setNextUid account, and the listener runs at once on the
		// caller's thread.
		String token;
		String uid;
		synchronized (Weibo.class) {
			uid = sNextUid;
			if (TextUtils.isEmpty(uid)) {
				token = null;
			} else {
				token = UUID.randomUUID().toString().replace("-", "");
				sTokenUids.put(token, uid);
				sTokenExpiry.put(token, System.currentTimeMillis() + TOKEN_LIFETIME * 1000);
			}
		}
		if (token == null) {
			listener.onError("未登录新浪微博账号，授权失败");
		} else {
			listener.onComplete(token, uid, TOKEN_LIFETIME);
		}
	}

	/**
	 * 以当前令牌发一条微博
	 */
	public void update(String status, RequestListener listener) {
		String header = Utility.getAuthorizationHeader(mAccessToken);
		String error = null;
		int id = 0;
		synchronized (Weibo.class) {
			String token = header != null && header.startsWith(Oauth2AccessTokenHeader.PREFIX)
					? header.substring(Oauth2AccessTokenHeader.PREFIX.length()) : null;
			Long expiry = token == null ? null : sTokenExpiry.get(token);
			if (token == null) {
				error = "未授权";
			} else if (expiry == null || System.currentTimeMillis() >= expiry) {
				error = "授权已失效，请重新授权";
			} else if (TextUtils.isEmpty(status)) {
				error = "微博内容不能为空";
			} else {
				// Unlike the real service, the post is only kept in memory; its id is its 1-based
				// position in sPosts.
				sPosts.add(status);
				id = sPosts.size();
			}
		}
		if (error != null) {
			listener.onError(error);
		} else {
			listener.onComplete("{\"id\":" + id + "}");
		}
	}

	// ---- 测试用 ----

	/** 之后的授权以该微博账号登录；null 时授权失败 */
	public static synchronized void setNextUid(String uid) {
		sNextUid = uid;
	}

	/** 已发的微博内容，按先后 */
	public static synchronized List<String> getPostedTexts() {
		return new ArrayList<String>(sPosts);
	}

	/** 发放该令牌的 uid，未发放时为 null */
	public static synchronized String getUidOfToken(String token) {
		return sTokenUids.get(token);
	}

	/** 清空账号、令牌、已发内容和单例的状态 */
	public static synchronized void reset() {
		sNextUid = null;
		sTokenUids.clear();
		sTokenExpiry.clear();
		sPosts.clear();
		sInstance = null;
		Utility.setAuthorization(null);
	}
}
