/*
 * Holds one order as returned by the server, filled by fromJson from a JSON object and otherwise a
 * plain bean with getters and setters.
 */
package cn.com.zalvono.pay.sdk.api;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PayInfo {
	private float price ;

	private long orderId = 0; // 订单Id

	private int num; // 购买数量

	private String propsId;

	private int propsTypeId;

	private String provider; // 游戏供货商

	private String user;

	private byte priceType; // 价格类型

	private int payStatus; // 支付状态

	private String orderNo;

	private Date orderTime;
	
	private int payType;
	
	/**
	 * price and priceType are parsed from trimmed strings, so a missing or non-numeric value
	 * throws NumberFormatException, which is not caught here; a priceType outside -128 to 127,
	 * such as "200", also throws. Other numeric fields default to 0 when absent. A null jobj
	 * throws NullPointerException.
	 */
	static final PayInfo fromJson(JSONObject jobj){
		PayInfo payInfo = new PayInfo();
		payInfo.propsId = jobj.optString("propsId");
		payInfo.user = jobj.optString("userID");
		payInfo.num = jobj.optInt("num");
		payInfo.propsTypeId = jobj.optInt("propsType");
		payInfo.provider = jobj.optString("provider");
		payInfo.price = Float.parseFloat(jobj.optString("price").trim());
		payInfo.priceType = Byte.parseByte(jobj.optString("priceType").trim());
		payInfo.payStatus = jobj.optInt("payStatus");
		payInfo.orderId = jobj.optLong("orderId");
		payInfo.orderNo = jobj.optString("orderNo");
		// orderTime uses the yyyy-MM-dd HH:mm:ss pattern in the default time zone; any parse
		// failure leaves it null without stopping the rest of the parse.
		try{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		payInfo.orderTime =  sdf.parse(jobj.optString("orderTime"));
		}catch(Throwable t){}
		
		payInfo.payType = jobj.optInt("payType",0);
		
		return payInfo;
	}

	public int getNum() {
		return num;
	}

	public long getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public Date getOrderTime() {
		return orderTime;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public int getPayType() {
		return payType;
	}

	public float getPrice() {
		return price;
	}

	public byte getPriceType() {
		return priceType;
	}

	public String getPropsId() {
		return propsId;
	}

	public int getPropsTypeId() {
		return propsTypeId;
	}

	public String getProvider() {
		return provider;
	}

	public String getUser() {
		return user;
	}

	/**
	 * getVersion and setVersion read and write propsTypeId, the same field behind getPropsTypeId
	 * and setPropsTypeId.
	 */
	public int getVersion() {
		return propsTypeId;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderTime(Date orderTime) {
		this.orderTime = orderTime;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setPriceType(byte priceType) {
		this.priceType = priceType;
	}

	public void setPropsId(String propsId) {
		this.propsId = propsId;
	}

	public void setPropsTypeId(int propsTypeId) {
		this.propsTypeId = propsTypeId;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setVersion(int version) {
		this.propsTypeId = version;
	}

}
