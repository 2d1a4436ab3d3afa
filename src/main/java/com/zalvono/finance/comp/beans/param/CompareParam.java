package com.zalvono.finance.comp.beans.param;

/**
 * 用于保存比较的属性
 */
public class CompareParam {

	//表名 保存比较内容的相关数据
    public static final String TABLE_NAME = "T_COMPARE_RESULT";

    //id
    public static final String C_ID = "id";
    
    //用户id
    public static final String C_USER_ID = "user_id";
    
    //A比较内容
    public static final String C_COMPARE_A = "compare_A";
    
    //B比较内容
    public static final String C_COMPARE_B = "compare_B";
    
    //C比较内容
    public static final String C_COMPARE_C = "compare_C";

    //比较时间
    public static final String C_TIME = "time";
    
    //比较评估备注
    public static final String C_EVALUATE = "evaluate";

    //索引
    public static final String INDEX_NAME = "idx_compare";
}
