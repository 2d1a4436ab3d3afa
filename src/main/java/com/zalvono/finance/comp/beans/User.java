/*
 * Maps a user's T_USER row for ORMLite, keyed by user id, with the account and the password. The
 * auto-login flag travels on the same object but has no column.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户信息
 */
@DatabaseTable(tableName = "T_USER")
public class User {

	/**
	 * A string id, while Favorites.userId is a long.
	 */
	@DatabaseField(columnName = "user_id", id = true, index = true, indexName = "idx_user")
	private String userId;//用户id

	@DatabaseField(columnName = "user_account")
	private String userAccount;//账号

	@DatabaseField(columnName = "password")
	private String password;//密码

	/**
	 * Kept only in the login preferences, not in T_USER.
	 */
	private boolean autoLogin;//是否自动登录

	public User() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
