package com.zalvono.finance.comp.beans.param;

/**
 * 系统日志属性表
 */
public class SysLogParam {
	
	//系统日志表
	public static final String TABLE_NAME = "T_SYSLOG";
	
    //字段id
    public static final String S_ID = "id";

	//字段user_id
    public static final String S_USER_ID = "user_id";
    
	//字段type_code
    public static final String S_TYPE_CODE = "type_code";

    //字段log_content
    public static final String S_LOG_CONTENT = "log_content";

	//字段record_time
    public static final String S_RECORD_TIME = "record_time";

    //索引
    public static final String INDEX_NAME = "idx_syslog";

}
