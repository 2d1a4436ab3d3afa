/*
 * Holds the table and index names and the columns of the product table. They run from identity
 * (id, code, owning company, names) through status, sales status, type, claim cases, features,
 * coverage texts, premium calculation settings, fee table and condition formula, to version,
 * timestamps, hit count and a hot sales flag. The id column is _id with a leading underscore, and
 * the naming mixes snake_case with camelCase such as calcType, feeTable and hotSales, so name
 * columns through these constants rather than retyping them. The product_code value is the same
 * string used by the clause, pay mode, tag and fee column constants.
 */
package com.zalvono.finance.comp.beans.param;

public class ProductParam {
    // 表名
    public static final String TABLE_NAME = "t_product";

    // index 的名字
    public static final String INDEX_NAME = "idx_product";

    // 保险产品的id
    public static final String P_PRODUCT_ID = "_id";

    // 保险产品的编号
    public static final String P_PRODUCT_CODE = "product_code";

    // 保险产品的归属保险公司
    public static final String P_OWNER_COM = "owner_com";

    // 保险产品的名称
    public static final String P_PRODUCT_NAME = "product_name";

    // 保险产品的简称
    public static final String P_PRODUCT_ABB_NAME = "product_abb_name";

    // 保险产品的状态
    public static final String P_STATUS = "status";

    // 保险产品的销售状态
    public static final String P_SALES_STATUS = "sales_status";

    // 保险产品的类型
    public static final String P_PRODUCT_TYPE_CODE = "product_type_code";

    // 产品理赔案例
    public static final String P_PRODUCT_CASE = "product_case";

    // 产品特点
    public static final String P_PRODUCT_CHARACTER = "product_character";

    // 产品主险
    public static final String P_MAIN = "main";

    // 拟保人群
    public static final String P_POPULATION = "population";

    // 产品保障责任
    public static final String P_LIABILITY = "liability";

    // 产品其他保障责任
    public static final String P_OTHER_LIABILITY = "other_liability";

    // 产品保险金额
    public static final String P_COMPENSATE = "compensate";

    // 产品保费计算方式
    public static final String P_CALC_TYPE = "calcType";

    // 产品基本保费(用于保费计算)
    public static final String P_BASE_NUM = "base_num";

    // 除外责任
    public static final String P_PROVISION = "provision";

    // 费率表
    public static final String P_FEE_TABLE = "feeTable";

    // CONDITION_FORMULA
    public static final String P_CONDITION_FORMULA = "conditionFormula";

    // create_time
    public static final String P_CREATE_TIME = "create_time";

    // 版本号
    public static final String P_VERSION = "version";

    // last_modify_time
    public static final String P_LAST_MODIFY_TIME= "last_modify_time";

    // hit_num
    public static final String P_HIT_NUM= "hit_num";

    //是否热销
    public static final String P_HOT_SALES = "hotSales";
}
