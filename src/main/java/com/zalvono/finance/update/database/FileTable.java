/*
 * Maps t_file for ORMLite with a generated id, the file name and the version string. The fields
 * have no accessors, so rows are written through the two-argument constructor or read whole by
 * ORMLite.
 */
package com.zalvono.finance.update.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A data file's name and version, as read from version.xml.
 */
@DatabaseTable(tableName = "t_file")
public class FileTable {

	@DatabaseField(columnName = "id", generatedId = true)
	private Integer id;

	@DatabaseField(columnName = "name")
	private String name;//文件名

	@DatabaseField(columnName = "version")
	private String version;//版本号

	/**
	 * ORMLite needs a no-argument constructor to build rows read from the table.
	 */
	public FileTable() {
	}

	public FileTable(String name, String version) {
		this.name = name;
		this.version = version;
	}
}
