/*
 * Maps t_paymode for ORMLite. Each row holds one condition of a product, so a product has as many
 * rows as it has conditions, and all of them share its product code, which is indexed for lookups
 * by product. The setters let a row be filled from the update data before it is saved.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 产品投保条件（性别、年龄、交费期等），每行一个 modeType 及其取值
 */
@DatabaseTable(tableName = "t_paymode")
public class PayMode {

	/**
	 * The id sent with the update data is kept when given; a row sent without one gets a generated
	 * id.
	 */
	@DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
	private int id;

	@DatabaseField(columnName = "product_code", index = true, indexName = "idx_paymode")
	private String productCode;//产品代码

	@DatabaseField(columnName = "modeType")
	private String modeType;//条件类型 见 PayModeParam.ModeType

	/**
	 * Kept as text whatever the condition type is.
	 */
	@DatabaseField(columnName = "modeValue")
	private String modeValue;//条件取值

	public PayMode() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getModeType() {
		return modeType;
	}

	public void setModeType(String modeType) {
		this.modeType = modeType;
	}

	public String getModeValue() {
		return modeValue;
	}

	public void setModeValue(String modeValue) {
		this.modeValue = modeValue;
	}
}
