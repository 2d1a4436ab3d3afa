/*
 * Maps one searched keyword of T_SEARCH_HISTORY for ORMLite, together with the time it was last
 * searched. The keyword is indexed, so a repeated search can find its row and refresh that time
 * with setDateTime.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * 搜索历史
 */
@DatabaseTable(tableName = "T_SEARCH_HISTORY")
public class SearchHistory {

	/**
	 * Generated on insert; update() matches the row by this id.
	 */
	@DatabaseField(columnName = "keyword_id", generatedId = true)
	private Integer keywordId;

	@DatabaseField(columnName = "keyword", index = true, indexName = "idx_searchhistory")
	private String keyword;//搜索关键字

	@DatabaseField(columnName = "date_time")
	private Date dateTime;//最后搜索时间

	public SearchHistory() {
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * The search box's suggestion list shows the keyword.
	 */
	@Override
	public String toString() {
		// Gives null when no keyword is set.
		return keyword;
	}
}
