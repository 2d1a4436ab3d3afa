/*
 * Appends SQL fragments for WHERE conditions, LIKE matches, ORDER BY and LIMIT onto a
 * StringBuilder that the caller owns. String values become "?" placeholders, and their bound
 * values go onto the params list in the same order, so the builder and the list must always travel
 * together. Int values and IN-list text are written straight into the SQL. After the first
 * condition, callers pass isNeedPrefixAnd as true so that each later condition is joined with AND.
 */
package com.zalvono.finance.comp.util;

import java.util.List;

/**
 * SQL拼装工具
 * 字符串值以?占位，按顺序加入params，执行时作为参数传入
 */
public class SQLBuilder {

	/**
	 * Opens the clause and adds the first equality without AND, so any later conditions must pass
	 * true for isNeedPrefixAnd.
	 */
	public static void appendWhere(StringBuilder sql, List<String> params, String field, String value) {
		sql.append(" WHERE ");
		appendEq(sql, params, field, value, false);
	}
	
	public static void appendEq(StringBuilder sql, List<String> params, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append("=?");
		// String.valueOf turns a null value into the text "null" rather than adding a null
		// parameter.
		params.add(String.valueOf(value));
	}
	
	public static void appendIn(StringBuilder sql, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		// The text is inserted as given, so the caller supplies the formatted list; for example,
		// field "id" with "1,2,3" yields "id" IN (1,2,3).
		sql.append(" IN (").append(value).append(")");
	}
	
	public static void appendEq(StringBuilder sql, String field, int value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append("=").append(value);
	}
	
	public static void appendLt(StringBuilder sql, String field, int value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		// The comparison is inclusive; for example, appendLt(sql, "age", 30, true) appends AND
		// "age"<=30.
		sql.append("<=").append(value);
	}
	
	public static void appendGt(StringBuilder sql, String field, int value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		// Also inclusive, so this writes >= rather than >.
		sql.append(">=").append(value);
	}
	
	public static void appendLeftLike(StringBuilder sql, List<String> params, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append(" like ?");
		// The leading % matches values that end with value; for example, "abc" binds "%abc".
		params.add("%" + value);
	}
	
	public static void appendRightLike(StringBuilder sql, List<String> params, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append(" like ?");
		// The trailing % matches values that start with value; "abc" binds "abc%".
		params.add(value + "%");
	}
	
	public static void appendBetweenLike(StringBuilder sql, List<String> params, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append(" like ?");
		// Wildcards on both sides match values that contain value anywhere.
		params.add("%" + value + "%");
	}
	
	public static void appendOrder(StringBuilder sql, String field, String orderMode) {
		// Unlike the condition methods, field is not wrapped in double quotes here.
		sql.append(" ORDER BY ").append(field).append(" ").append(orderMode);
	}
	
	public static void appendPage(StringBuilder sql, long offset, long limit) {
		// Uses the offset,count form; for example, appendPage(sql, 20, 10) appends LIMIT 20,10,
		// which skips 20 rows and returns the next 10.
		sql.append(" LIMIT ").append(offset).append(",").append(limit);
	}
	
}
