/*
 * Holds the table, index and column names for parameter categories: a type code, its name and a
 * remark.
 */
package com.zalvono.finance.comp.beans.param;

public class ParameterTypeParam {
	//表名
	public static final String TABLE_NAME = "T_DICT_PARAM_CATEGORY";

	//参数类型码
	public static final String P_TYPE_CODE= "type_code";

	//参数名
	public static final String P_TYPE_NAME = "type_name";

	//备注
	public static final String P_REMARK = "remark";
    //索引
    public static final String INDEX_NAME = "idx_parametertype";

}
