/*
 * Holds one insurance company's name, its code, the number of products that can be updated and its
 * highest local product version. The class has no ORMLite annotations, and both numbers stay 0
 * until they are set.
 */
package com.zalvono.finance.comp.beans;

/**
 * 一家保险公司的可更新产品数及本地最大版本号
 */
public class UpdateDataBean {
	private String comName;//公司名称
	private String comCode;//公司代码
	private int productUpNum;//可更新产品数
	private int maxVersion;//本地产品最大版本号

	public String getComName() {
		return comName;
	}

	public void setComName(String comName) {
		this.comName = comName;
	}

	public String getComCode() {
		return comCode;
	}

	public void setComCode(String comCode) {
		this.comCode = comCode;
	}

	public int getProductUpNum() {
		return productUpNum;
	}

	public void setProductUpNum(int productUpNum) {
		this.productUpNum = productUpNum;
	}

	public int getMaxVersion() {
		return maxVersion;
	}

	public void setMaxVersion(int maxVersion) {
		this.maxVersion = maxVersion;
	}
}
