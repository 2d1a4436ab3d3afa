/*
 * Maps one dictionary parameter category of T_DICT_PARAM_CATEGORY for ORMLite, keyed by its type
 * code; the type name is filled only when ORMLite reads a row.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 字典参数类型
 */
@DatabaseTable(tableName = "T_DICT_PARAM_CATEGORY")
public class ParameterType {

	@DatabaseField(columnName = "type_code", id = true, index = true, indexName = "idx_parametertype")
	private String typeCode;//参数类型码

	@DatabaseField(columnName = "type_name")
	private String typeName;//参数类型名

	public ParameterType() {
	}

	public String getTypeCode() {
		return typeCode;
	}
}
