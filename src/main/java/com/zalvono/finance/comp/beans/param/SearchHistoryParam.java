package com.zalvono.finance.comp.beans.param;

/**
 * 搜索历史 属性表
 */
public class SearchHistoryParam {
	// 搜索历史表
	public static final String TABLE_NAME = "T_SEARCH_HISTORY";

	// 字段userId
	public static final String S_USER_ID = "user_id";

	// 字段keyword
	public static final String S_KEYWORD = "keyword";

	// 字段keywordId
	public static final String S_KEYWORD_ID = "keyword_id";

	// 字段SEARCH_FREQUENCY
	public static final String S_SEARCH_FREQUENCY = "search_frequency";

	// DATE_TIME
	public static final String S_DATE_TIME = "date_time";
    //索引
    public static final String INDEX_NAME = "idx_searchhistory";

}
