/*
 * Holds one charge plan's fields as strings exactly as the server sends them; prices, month count
 * and discount are not parsed here.
 */
package com.zalvono.finance.comp.beans;

/**
 * 付费套餐，来自服务器 getPayType 的 payType 数组
 */
public class ChargeModeInfo {
	private String id;//套餐id
	private String name;//套餐名称
	/**
	 * lastPrice is the current price and price the original one. Both are text, so they must be
	 * parsed before any arithmetic or comparison.
	 */
	private String lastPrice;//现价
	/**
	 * A count of months kept as text, like the prices.
	 */
	private String monthNum;//月数
	private String price;//原价
	private String remark;//备注
	private String discount;//折扣

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(String lastPrice) {
		this.lastPrice = lastPrice;
	}

	public String getMonthNum() {
		return monthNum;
	}

	public void setMonthNum(String monthNum) {
		this.monthNum = monthNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}
