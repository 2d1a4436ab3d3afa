/*
 * Maps one row of the T_DICT_PARAM dictionary table for ORMLite: an id, a type code, a display
 * name, a value and a display order. Rows read from the table fill every column, while objects
 * built with the two-argument constructor carry only a name and a value.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 字典信息
 */
@DatabaseTable(tableName = "T_DICT_PARAM")
public class Dictionary implements Serializable {
	/**
	 * Fixed so that serialized Dictionary objects stay readable as long as the fields remain
	 * compatible.
	 */
	private static final long serialVersionUID = 6917356012461830937L;

	/**
	 * param_id is the table id; Product.population stores this value as its foreign key.
	 */
	@DatabaseField(columnName = "param_id", id = true, index = true, indexName = "idx_dictionary")
	private String paramId;//参数ID

	@DatabaseField(columnName = "param_type_code")
	private String paramTypeCode;//参数类型代码

	@DatabaseField(columnName = "param_name")
	private String paramName;//参数名称

	@DatabaseField(columnName = "param_value")
	private String paramValue;//参数值

	@DatabaseField(columnName = "param_view_order")
	private int paramViewOrder;//参数显示顺序

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the table.
	 */
	public Dictionary() {
	}

	/**
	 * Leaves paramId and paramTypeCode null and paramViewOrder 0.
	 */
	public Dictionary(String paramName, String paramValue) {
		this.paramName = paramName;
		this.paramValue = paramValue;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamValue() {
		return paramValue;
	}

	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}

	/**
	 * Spinners show the dictionary by its name.
	 */
	@Override
	public String toString() {
		return paramName;
	}
}
