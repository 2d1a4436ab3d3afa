package com.zalvono.finance.comp.beans.param;

/**
 * 用户属性表
 */
public class UserParam {

	// 用户表
	public static final String TABLE_NAME = "T_USER";

	// 字段user_id
	public static final String U_USER_ID = "user_id";

	// 字段user_account
	public static final String U_USER_ACCOUNT = "user_account";

	// 字段password
	public static final String U_PASSWORD = "password";

	// 字段状态,是否删除
	public static final String U_VALID = "valid";

	// CREATE_TIME
	public static final String U_CREATE_TIME = "create_time";

	// USE_TIMES
	public static final String U_USE_TIMES = "use_times";

	//索引
	public static final String INDEX_NAME = "idx_user";

}
