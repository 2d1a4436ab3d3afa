/*
 * Holds the table, index and column names for product tags, each pairing a product code with a set
 * type and its set values.
 */
package com.zalvono.finance.comp.beans.param;

public class ProductTagParam {
	/**
	 * Two known set types.
	 */
	public interface Type {
		public static final String PRODUCT_TYPE="product_type";
		public static final String AMOUNT="amount";
	}
	// 表
	public static final String TABLE_NAME = "t_product_tag";

	// index 名
	public static final String INDEX_NAME = "idx_product_tag";

	// id
	public static final String T_ID = "id";
	// 产品code
	public static final String T_PRODUCT_CODE = "product_code";
	// set_type
	public static final String T_SET_TYPE = "set_type";
	// set_values
	public static final String T_SET_VALUES = "set_values";

}
