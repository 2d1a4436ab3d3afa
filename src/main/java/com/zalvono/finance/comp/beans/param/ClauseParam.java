/*
 * Holds the table, index and column names for product clause data, as string constants with no
 * behaviour.
 */
package com.zalvono.finance.comp.beans.param;

/**
 * 保存赔款特殊条件的表常量
 */
public class ClauseParam {
    public static final String INDEX_NAME = "idx_clause";
    public static final String TABLE_NAME = "t_clause";
    public static final String C_PRODUCT_NAME = "product_name";
    public static final String C_PRODUCT_CODE = "product_code";
    public static final String C_PRODUCT_CLAUSE = "product_clause";
    public static final String C_PRODUCT_CASE = "product_case";
}
