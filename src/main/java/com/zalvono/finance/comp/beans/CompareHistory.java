/*
 * Records one comparison of up to three products for a given sex and age as a row of
 * t_compare_history through ORMLite. Codes, names and companies are stored as parallel
 * comma-separated lists. The full Product objects sit in three slots that are not persisted and
 * are filled by index with putProduct.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 对比历史：一次对比的产品、性别与年龄
 */
@DatabaseTable(tableName = "t_compare_history")
public class CompareHistory implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized beans readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -2311466393271875640L;

	/**
	 * generatedId lets the database assign _id on insert, so a new bean leaves it at 0.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	private int id;

	/**
	 * The three lists line up by position; codes A,B with names a,b means product A is named a.
	 */
	@DatabaseField(columnName = "product_codes")
	private String productCodes;//产品代码，逗号分隔

	@DatabaseField(columnName = "product_names")
	private String productNames;//产品简称，逗号分隔

	@DatabaseField(columnName = "product_companies")
	private String productCompanies;//产品所属公司名，逗号分隔

	@DatabaseField(columnName = "sex")
	private int sex;//性别

	@DatabaseField(columnName = "age")
	private int age;//年龄

	/**
	 * Stored as yyyy.MM.dd, which the history query matches by year and month.
	 */
	@DatabaseField(columnName = "create_date", index = true, indexName = "idx_compare_history")
	private String createDate;//创建日期

	/**
	 * The compared products are not columns; they travel with the bean to the result page.
	 */
	private Product product1;
	private Product product2;
	private Product product3;

	/**
	 * ORMLite builds the rows it reads back through this no-argument constructor.
	 */
	public CompareHistory() {
	}

	public String getProductCodes() {
		return productCodes;
	}

	public void setProductCodes(String productCodes) {
		this.productCodes = productCodes;
	}

	public String getProductNames() {
		return productNames;
	}

	public void setProductNames(String productNames) {
		this.productNames = productNames;
	}

	public String getProductCompanies() {
		return productCompanies;
	}

	public void setProductCompanies(String productCompanies) {
		this.productCompanies = productCompanies;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public Product getProduct1() {
		return product1;
	}

	public void setProduct1(Product product1) {
		this.product1 = product1;
	}

	public Product getProduct2() {
		return product2;
	}

	public void setProduct2(Product product2) {
		this.product2 = product2;
	}

	public Product getProduct3() {
		return product3;
	}

	public void setProduct3(Product product3) {
		this.product3 = product3;
	}

	/**
	 * Puts p in slot i: 0 is product1, 1 product2, 2 product3. Other indexes are ignored.
	 */
	public void putProduct(int i, Product p) {
		// Slots are zero-based: putProduct(1, p) sets product2, while putProduct(3, p) or a
		// negative index changes nothing.
		switch (i) {
		case 0:
			product1 = p;
			break;
		case 1:
			product2 = p;
			break;
		case 2:
			product3 = p;
			break;
		default:
			break;
		}
	}
}
