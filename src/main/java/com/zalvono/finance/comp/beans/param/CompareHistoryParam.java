/*
 * Holds the table, index and column names for saved comparisons: product codes, names and
 * companies, with the sex, age and creation date they were compared for.
 */
package com.zalvono.finance.comp.beans.param;

/**
 * 用于保存比较的属性
 */
public class CompareHistoryParam {

    //表名 保存比较内容的相关数据
    public static final String TABLE_NAME = "t_compare_history";

    /**
     * The id column has a leading underscore, so read it through this constant.
     */
    public static final String COL_ID = "_id";

    //保险产品产品code
    public static final String COL_PRODUCT_CODES = "product_codes";

    //保险产品名称
    public static final String COL_PRODUCT_NAMES = "product_names";

    //保险产品所属公司
    public static final String COL_PRODUCT_COMPANIES = "product_companies";

    //性别
    public static final String COL_SEX = "sex";

    //年龄
    public static final String COL_AGE = "age";

    //创建时间
    public static final String COL_CREATE_DATE = "create_date";
    //索引
    public static final String INDEX_NAME = "idx_compare_history";

}
