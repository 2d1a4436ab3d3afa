package com.zalvono.finance.comp.util;

/**
 * SQL拼装工具
 *
 */
public class SQLBuilder {

	public static void appendWhere(StringBuilder sql, String field, String value) {
		sql.append(" WHERE ");
		appendEq(sql, field, value, false);
	}
	
	public static void appendEq(StringBuilder sql, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append("='").append(value).append("'");
	}
	
	public static void appendIn(StringBuilder sql, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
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
		sql.append("<=").append(value);
	}
	
	public static void appendGt(StringBuilder sql, String field, int value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append(">=").append(value);
	}
	
	public static void appendLeftLike(StringBuilder sql, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append(" like '%").append(value).append("'");
	}
	
	public static void appendRightLike(StringBuilder sql, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append(" like '").append(value).append("%'");
	}
	
	public static void appendBetweenLike(StringBuilder sql, String field, String value, boolean isNeedPrefixAnd) {
		//是否需要前缀AND关键字
		if(isNeedPrefixAnd)
			sql.append(" AND ");
		//字段双引号
		sql.append("\"").append(field).append("\"");
		sql.append(" like '%").append(value).append("%'");
	}
	
	public static void appendOrder(StringBuilder sql, String field, String orderMode) {
		sql.append(" ORDER BY ").append(field).append(" ").append(orderMode);
	}
	
	public static void appendPage(StringBuilder sql, long offset, long limit) {
		sql.append(" LIMIT ").append(offset).append(",").append(limit);
	}
	
}
