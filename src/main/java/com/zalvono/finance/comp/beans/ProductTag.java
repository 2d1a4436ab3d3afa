/*
 * Maps t_product_tag for ORMLite: each row attaches one tag type and its values to a product code,
 * which is indexed for lookups by product. The id is assigned, not generated, so setId must be
 * called before a row is saved.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 产品标签：附加的产品类型(product_type)或特殊保费表(amount)
 */
@DatabaseTable(tableName = "t_product_tag")
public class ProductTag {

	/**
	 * The id comes with the update data as text.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "product_code", index = true, indexName = "idx_product_tag")
	private String productCode;//产品代码

	@DatabaseField(columnName = "set_type")
	private String setType;//标签类型 见 ProductTagParam.Type

	@DatabaseField(columnName = "set_values")
	private String setValues;//标签取值

	public ProductTag() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setSetType(String setType) {
		this.setType = setType;
	}

	/**
	 * Only the values can be read back through this class.
	 */
	public String getSetValues() {
		return setValues;
	}

	public void setSetValues(String setValues) {
		this.setValues = setValues;
	}
}
