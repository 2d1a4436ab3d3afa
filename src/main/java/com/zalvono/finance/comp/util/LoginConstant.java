/*
 * Keeps the logged-in user's details in public static fields shared across the process. It also
 * persists the saved login and an expiry flag in the private "logInfo" SharedPreferences file.
 * saveUserToLocal and getUserFromLocal write and read the same four keys. setExpired stores the
 * flag encrypted, and isExpired decrypts it and maps it to a message.
 */
package com.zalvono.finance.comp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvono.finance.comp.beans.User;

/**
 * 本类用于：
 *       1.记录用户登陆时的状态
 *       2.静态值记录用户已经的登陆信息
 * 
 */
public class LoginConstant {
	
	private static final String ACCOUNT_ID_KEY = "id";
	private static final String ACCOUNT_NAME_KEY = "username";
	private static final String ACCOUNT_PASSWORD_KEY = "password";
	private static final String IS_AUTO_LOGIN_KEY = "is_auto_login";
	
	/**
	 * These fields are set and read directly by other code; nothing in this class assigns them.
	 */
	public static String password;
	public static String userId;
	public static String userAccount;
	public static String loginType; 
	public static String companyCode;
	public static String phone;
	public static String smsExpireContent;
	public static String smsShareDefaultContent;
	public static String smsLabelContent;
	public static boolean isPay=false;
	/**用户用哪家公司的升级服务*/
	public static String upgradeProducts;
	
	private static final String ACCOUNT_FILE_NAME = "logInfo";

	public static User getUserFromLocal(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
		String username = preferences.getString(ACCOUNT_NAME_KEY, "");
		String password = preferences.getString(ACCOUNT_PASSWORD_KEY, "");
		String userId = preferences.getString(ACCOUNT_ID_KEY, "");
		boolean isAutoLogin = preferences.getBoolean(IS_AUTO_LOGIN_KEY, false);
		User user = null;
		// A user is built when either the account or the password is non-empty; with both empty
		// the method returns null, so callers must check for null.
		if (!TextUtils.isEmpty(username) || !TextUtils.isEmpty(password)) {
			user = new User();
			user.setUserAccount(username);
			user.setPassword(password);
			user.setUserId(userId);
			user.setAutoLogin(isAutoLogin);
		}
		return user;
	}
	
	public static void saveUserToLocal(Context context,
			String id, String account, String password , boolean isAutoLogin) {
		SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(ACCOUNT_ID_KEY, id);
		editor.putString(ACCOUNT_NAME_KEY, account);
		editor.putString(ACCOUNT_PASSWORD_KEY, password);
		editor.putBoolean(IS_AUTO_LOGIN_KEY, isAutoLogin);
		// commit writes synchronously, and its success flag is ignored.
		editor.commit();
	}
	
	private static final String CONFIG_EXPIRED_FIELD = "IS_EXPIRED";
	
	public static String isExpired(Context context){
		//读取会员是否过期标志
		SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
		String expired = preferences.getString(CONFIG_EXPIRED_FIELD, "");
		AES aes = AES.getInstance();
		String decrypt = aes.decrypt(expired);
		// A decrypted "-22" gives the membership-expired message and "-21" gives the trial-expired
		// one; any other value returns null.
		if ("-22".equals(decrypt)) {
			return "您的会员已到期，请续费...";// 会员到期
		} else if ("-21".equals(decrypt)) {
			return "您的试用期已到，请付费...";// 试用期到期
		} else {
			return null;
		}
	}
	
	public static void setExpired(Context context,String expired){
		SharedPreferences preferences = context.getSharedPreferences(ACCOUNT_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		AES aes = AES.getInstance();
		// The flag is encrypted from the string's bytes in the default charset, and isExpired
		// decrypts it with the same AES instance. A null expired throws NullPointerException here.
		editor.putString(CONFIG_EXPIRED_FIELD, aes.encrypt(expired.getBytes()));
		editor.commit();
	}

}
