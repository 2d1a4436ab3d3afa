/*
 * Names the condition formula, fee, company code and product code columns that together define one
 * fee column; no table name is given.
 */
package com.zalvono.finance.comp.beans.param;

public class FeeColumnParam {
	// 以下字段可以定义一列费率，
	// 条件公式
	public static final String COL_CONDITION_FORMULA = "condition_formula";
	// 费用
	public static final String COL_FEE = "fee";
	// 保险公司编码
	public static final String COL_COMPANY_CODE = "company_code";
	// 产品编码
	public static final String COL_PRODUCT_CODE = "product_code";
}
