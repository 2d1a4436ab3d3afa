/*
 * Maps a user's saved product to T_FAVORITES for ORMLite: a generated id, the product code, the
 * user id, a status and the time it was saved. Only the product code and the status can be read
 * back.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 收藏的产品
 */
@DatabaseTable(tableName = "T_FAVORITES")
public class Favorites {

	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	/**
	 * Holds the product code, not t_product._id.
	 */
	@DatabaseField(columnName = "product_id", index = true, indexName = "idx_favorites")
	private String productId;//产品代码

	/**
	 * A long here, while User.userId and SysLog.userId are strings.
	 */
	@DatabaseField(columnName = "user_id")
	private long userId;//用户id

	@DatabaseField(columnName = "status")
	private int status;//状态 1 为有效

	@DatabaseField(columnName = "date_time")
	private Date dateTime;//收藏时间

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the table.
	 */
	public Favorites() {
	}

	/**
	 * Arguments come in a different order from the fields: product code, time, status, then user
	 * id.
	 */
	public Favorites(String productId, Date dateTime, int status, long userId) {
		this.productId = productId;
		this.dateTime = dateTime;
		this.status = status;
		this.userId = userId;
	}

	public String getProductId() {
		return productId;
	}

	public int getStatus() {
		return status;
	}
}
