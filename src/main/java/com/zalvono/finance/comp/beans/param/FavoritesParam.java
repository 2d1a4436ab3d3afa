/*
 * Holds the table, index and column names for favourites, each linking a product id and a user id
 * with a status and a date time.
 */
package com.zalvono.finance.comp.beans.param;

public class FavoritesParam {
	//字段id
	public static final String F_FAVORITES_ID = "id";
	//字段product_id
	public static final String F_PRODUCT_ID = "product_id";
	//字段user_id
    public static final String F_USER_ID = "user_id";
	//字段status
    public static final String F_STATUS = "status";
	//字段date_time
    public static final String F_DATE_TIME = "date_time";
    //索引
    public static final String INDEX_NAME = "idx_favorites";
    //收藏列表
    public static final String TABLE_NAME = "T_FAVORITES";
}
