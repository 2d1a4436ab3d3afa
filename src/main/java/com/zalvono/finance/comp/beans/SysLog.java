/*
 * Maps one local operation log entry of T_SYSLOG for ORMLite: the user id, type code, content and
 * record time, with an id the database generates. The id has no accessor and appears only in
 * toString.
 */
package com.zalvono.finance.comp.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地操作日志，待上传
 */
@DatabaseTable(tableName = "T_SYSLOG")
public class SysLog {

	@DatabaseField(columnName = "id", generatedId = true)
	private int id;

	@DatabaseField(columnName = "user_id")
	private String userId;//用户id

	@DatabaseField(columnName = "type_code")
	private String typeCode;//日志类型 见 SysUtils.LogTypeCode

	@DatabaseField(columnName = "log_content")
	private String logContent;//日志内容

	/**
	 * Stored as a plain long column, not as a date.
	 */
	@DatabaseField(columnName = "record_time")
	private long recordTime;//记录时间 毫秒

	public SysLog() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public String getLogContent() {
		return logContent;
	}

	public void setLogContent(String logContent) {
		this.logContent = logContent;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	/**
	 * Lists every field, the id included, for log output; null fields print as null.
	 */
	@Override
	public String toString() {
		return "SysLog [id=" + id + ", userId=" + userId + ", typeCode=" + typeCode
				+ ", logContent=" + logContent + ", recordTime=" + recordTime + "]";
	}
}
