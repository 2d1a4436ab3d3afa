/*
 * A plain holder for one data file's name and version, filled by DataContentHandler during
 * parsing.
 */
package com.zalvono.finance.update.sax;

/**
 * One message of version.xml: a data file's name and its version.
 */
public class DataInformation {
	private String name;//文件名
	private String version;//版本号

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
