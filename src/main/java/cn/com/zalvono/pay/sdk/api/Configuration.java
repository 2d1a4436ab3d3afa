/*
 * Holds the payment server's host, port and root path and builds the API base URL from them,
 * unless the system property overrides the whole URL.
 */
package cn.com.zalvono.pay.sdk.api;

/**
 * 支付服务器的地址配置
 */
public class Configuration {

	/** 支付服务器接口地址的设置(系统属性), 如 http://127.0.0.1:8080/ckapi; 不设时用配置的主机、端口和路径 */
	public static final String SERVER_PROPERTY = "comp.pay.server";

	private int apiHttpPort;

	private String apiHostname;

	private String apiRootPath;

	public void setApiHttpPort(int apiHttpPort) {
		this.apiHttpPort = apiHttpPort;
	}

	public void setApiHostname(String apiHostname) {
		this.apiHostname = apiHostname;
	}

	public void setApiRootPath(String apiRootPath) {
		this.apiRootPath = apiRootPath;
	}

	public String getApiHttpURL() {
		return System.getProperty(SERVER_PROPERTY, "http://" + apiHostname + ":" + apiHttpPort + apiRootPath);
	}

}
