/*
 * Holds app-wide constants: server endpoint URLs, app identity codes, file paths and mode codes.
 * BASE_URL is read from the system property comp.server, falling back to a built-in address, once
 * when the class is initialized. Every URL_ constant built on it is fixed at that moment, so
 * setting the property later changes none of them. Endpoints ending in "?" take their query
 * parameters appended directly.
 */
package com.zalvono.finance.comp.util;

public class Constant {

	// 后台地址，可由系统属性 comp.server 指定
	public final static String BASE_URL = System.getProperty("comp.server", "http://203.0.113.10:8080/comp/comm/");
	
	// app渠道号
	public final static String CHANNEL_NO = "1";
	// app类型编码
	public final static String APP_TYPE_CODE = "baibaoxiang";
	// app平台
	public final static String appPlatform = "android";
	
	public final static String FORMULA_N = "formula_no";
	public final static String FORMULA_M = "formula_m";
	
	// 数据更新
	public final static String URL_UPDATE_DATA = BASE_URL + "productUp.do?";
	// 应用下载
	public final static String URL_APP_DOWNLOAD = "http://app.example/";
	// 生成的图片URL地址
	public final static String GEN_PIC_PATH = "/sdcard/zalvono/contrast.png";
	/**
	 * Points at the same file as GEN_PIC_PATH, written as a URI with the file scheme.
	 */
	public final static String GEN_PIC_URL = "file://" + GEN_PIC_PATH;
	
	// 获取更多项（应用、视频）
	public final static String URL_MORE_APP = BASE_URL
			+ "listMoreApp.do?platform=android";
	public final static String TEL_NUMBER = "01000000000";
	// 发送校验码
	public final static String URL_SEND_VALIDATE_CODE = BASE_URL
			+ "authCodeApply.do?";
	// app注册
	public final static String URL_REGISTE = BASE_URL + "clientRegister.do?";
	// 登陆
	public final static String URL_LOGIN = BASE_URL + "clientLogin.do?";
	// 修改密码
	public final static String URL_MODIFY_PASSWORD = BASE_URL
			+ "clientModifyPasswordByOnline.do?";
	// 忘记密码
	public final static String URL_FORGET_PASSWORD = BASE_URL
			+ "clientModifyPassword.do?";
	// 获取用户信息
	public final static String URL_GET_USER_INFO = BASE_URL
			+ "clientGetUserInfo.do?";
	// 修改个人信息
	public final static String URL_MODIFY_USER_INFO = BASE_URL
			+ "clientUpdateUserInfo.do?";
	// 获取支付方式列表
	public final static String URL_GET_PAY_TYPE = BASE_URL
			+ "getPayType.do?";
	// 绑定手机
	public final static String URL_RESET_MOBILE = BASE_URL
			+ "clientUpdateUserInfo.do?";
	// 分享信息
	public final static String URL_SHARE_MSG = BASE_URL
			+ "clientShare.do?";
	// 应用问题反馈
	public final static String URL_FEED_BACK = BASE_URL
			+ "feedback.do?";
	//兑换积分
	public final static String URL_EXCHANGE_SCORE = BASE_URL
			+ "exchangeMember.do?";
	// 支点卡激活
	public final static String URL_PAY_BY_CARD = BASE_URL
			+ "activation.do?";
	// 获取用户积分
	public final static String URL_GET_USER_SCORE = BASE_URL
			+ "clientGetUserScore.do?";
	// 支付后更新用户信息
	public final static String URL_PAY_RESULT_UPLOAD = BASE_URL
			+ "clientUpUserPayInfo.do?";
	// 日志上传
	public final static String URL_LOG_UPLOAD = BASE_URL
			+ "logUpdate.do?";
	/**
	 * An inner class holding only compile-time string constants, so callers read them as
	 * Constant.RegisteMode.FAST without any instance.
	 */
	public class RegisteMode {
		public final static String FAST = "1";
		public final static String OTHER = "2";
	}

	/**
	 * Interface fields are implicitly public, static and final, so these integer codes are read as
	 * Constant.ValidateCodeAuthorModule.REGISTE and so on.
	 */
	public interface ValidateCodeAuthorModule {
		public final static int REGISTE = 1;
		public final static int FORGET_PASSWORD = 2;
		public final static int RE_BIND_MOBILE = 4;
		public final static int ACTIVATION_CARD = 6;
	}

	public final static String EXIT_ACTION = "finish";

	public static final boolean isGS = false;
	public static final boolean isDebug = false;
}
