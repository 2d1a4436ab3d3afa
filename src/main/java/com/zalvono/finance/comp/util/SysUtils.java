/*
 * Keeps app-wide state in separate SharedPreferences files: a pay-module hit counter, the last
 * log-upload time, an encrypted charged flag and a running flag. It also reports SIM and network
 * state. saveLog is the central path: it stores a SysLog row through SysLogDaoImpl and then calls
 * uploadLog. uploadLog starts UploadLogService at most once per hour, judged against the stored
 * last-upload time. saveLog then bumps the hit counter for fee-calculation and product-info
 * events. initPreferences resets the counter and the upload time to zero, so the next saveLog
 * always triggers an upload.
 */
package com.zalvono.finance.comp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.beans.User;
import com.zalvono.finance.comp.beans.dao.impl.SysLogDaoImpl;
import com.zalvono.finance.comp.service.UploadLogService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysUtils {

	/***
	 * 本地存储日志，并且上传服务器的情况
	 * @param typeCode
	 * @param content
	 */
	public static void saveLog(Context context, String typeCode, String content) {
		// When enable is false, nothing is stored or uploaded, but the hit counter below is still
		// updated.
		if(enable) {
			SysLog sysLog = new SysLog();
			long currentTimeMillis = System.currentTimeMillis();
			sysLog.setRecordTime(currentTimeMillis);
			sysLog.setTypeCode(typeCode);
			// If no user is stored locally, the id falls back to LoginConstant.userId.
			User user = LoginConstant.getUserFromLocal(context);
			if(user != null){
				sysLog.setUserId(user.getUserId());
			} else {
				sysLog.setUserId(LoginConstant.userId);
			}
			sysLog.setLogContent(content);
			SysLogDaoImpl dao = new SysLogDaoImpl(new DBHelper(context));
			dao.save(sysLog);
			Log.i("", "本地日志：" + sysLog.toString());
			// Passes the record's own timestamp, so the hourly throttle is measured against the
			// time of this log.
			uploadLog(context, currentTimeMillis);
		}
		// Only the CALCULATE_FEE and VIEW_PRODUCT_INFO type codes increase the hit counter; other
		// codes leave it unchanged.
		List<String> payModules = new ArrayList<String>();
		payModules.add(LogTypeCode.CALCULATE_FEE);
		payModules.add(LogTypeCode.VIEW_PRODUCT_INFO);
		if(payModules.contains(typeCode)) {
			increaseHitPayModules(context);
		}
	}
	
	public static void uploadLog(Context context, long currentTimeMillis) {
		// One hour in milliseconds, which is 3,600,000.
		long threshold = 60*60*1000;
		Date d = new Date();
		d.setTime(currentTimeMillis);
		Date d1 = new Date();
		d1.setTime(SysUtils.getLastUploadLogTime(context));
		SimpleDateFormat sdf = new SimpleDateFormat();
		Log.d("", "uploadLog=" + sdf.format(d) + ",,,," + sdf.format(d1));
		Log.d("", "uploadLog=" + currentTimeMillis + ",,,," + SysUtils.getLastUploadLogTime(context) + "," + (currentTimeMillis - SysUtils.getLastUploadLogTime(context)) + "," + threshold);
		// With a stored time of 0 (never set, or reset by initPreferences), any current time
		// passes. After an upload at time T, a log at T+59 minutes is skipped and one at T+60
		// minutes starts the service.
		if(currentTimeMillis - SysUtils.getLastUploadLogTime(context) >= threshold) {
			// The time is stored before the service starts, so further logs within the next hour
			// do not start it again.
			SysUtils.setLastUploadLogTime(context, currentTimeMillis);
			context.startService(new Intent(context, UploadLogService.class));
		}
	}
	
	public static void increaseHitPayModules(Context context) {
		SharedPreferences sp = context.getSharedPreferences(HIT_PAY_MODULES_FILE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, so the first hit stores 1.
		long times = sp.getLong(HIT_PAY_MODULES_KEY, 0L);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(HIT_PAY_MODULES_KEY, times+1);
		edit.commit();
	}
	
	public static void initPreferences(Context context) {
		SharedPreferences sp = context.getSharedPreferences(HIT_PAY_MODULES_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Writes the hit counter and last-upload time back to zero in their separate files.
		edit.putLong(HIT_PAY_MODULES_KEY, 0L);
		edit.commit();
		
		sp = context.getSharedPreferences(CONFIG_LAST_UPLOAD_LOG_FILE_NAME, Context.MODE_PRIVATE);
		edit = sp.edit();
		edit.putLong(CONFIG_LAST_UPLOAD_LOG_KEY, 0L);
		edit.commit();
	}
	
	public static boolean isOutOfTimes(Context context) {
		// Always returns false, whatever the stored hit count is.
		return false;
	}
	
	public static long getHitNum(Context context) {
		SharedPreferences sp = context.getSharedPreferences(HIT_PAY_MODULES_FILE_NAME, Context.MODE_PRIVATE);
		long times = sp.getLong(HIT_PAY_MODULES_KEY, 0L);
		return times;
	}
	
	public static long getLastUploadLogTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG_LAST_UPLOAD_LOG_FILE_NAME, Context.MODE_PRIVATE);
		long milisecond = sp.getLong(CONFIG_LAST_UPLOAD_LOG_KEY, 0L);
		return milisecond;
	}
	
	public static void setLastUploadLogTime(Context context, Long milisecond) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG_LAST_UPLOAD_LOG_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putLong(CONFIG_LAST_UPLOAD_LOG_KEY, milisecond);
		edit.commit();
	}
	
	public static void setChargeState(Context context, String charged) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG_CHARGED_FIELD, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		AES aes = AES.getInstance();
		// Encrypts the text bytes with the shared AES instance and stores the result as a string
		// under CHARGED in the IS_CHARGED file.
		String s = aes.encrypt(charged.getBytes());
		edit.putString(CONFIG_CHARGED, s);
		edit.commit();
	}

	public static boolean isCharged(Context context) {
		boolean chargeState = false;
		try{
			SharedPreferences sp = context.getSharedPreferences(CONFIG_CHARGED_FIELD,
				Context.MODE_PRIVATE);
			AES aes = AES.getInstance();
			// If nothing has been stored, the plain default "false" is passed to decrypt instead
			// of a ciphertext; a null result or an exception leaves the state false.
			String charged = sp.getString(CONFIG_CHARGED, "false");
			String des = aes.decrypt(charged);
			if(des == null){
				chargeState = false;
			} else {
				// The check passes when the decrypted text is a suffix of "true", for example
				// "true" itself.
				chargeState = "true".endsWith(des);
			}
		} catch(Exception e){}
		return chargeState;
	}
	
	/**
	 * Has an empty body, so calling it has no effect.
	 */
	public static void Log(String tag, String msg) {
	}

	public static final int NETWORK_UNAVAILABLE = -1;
	public static final int NETWORK_MOBILE = 0;
	public static final int NETWORK_WIFI = 1;
	/**
	 * This is public and mutable; saveLog checks it on every call to decide whether to persist and
	 * upload.
	 */
	public static boolean enable = true;
	/**
	 * 日志输出类型
	 */
	public interface LogTypeCode{
		String LOGIN = "A";//登 录:登录事件
		String REGISTER = "B";//注 册:注册事件
		String APP_UPDATE = "C";//UPdate:软件更新事件
		String DATA_UPDATE = "D";//Data Update:数据更新事件
		String APP_OPEN = "E";//Ope n:软件打开事件
		String APP_CLOSE = "F";//close:软件退出事件
		String CLICK_PRODUCT_COMPARE = "H";//对比：点击产品
		String ADD_FAVORITE = "I";//收藏
		String CALCULATE_FEE = "J";//计算费用
		String EXPIRE = "K";//Exp ire:试用过期事件
		String INSTALL = "L";//In stall:软件安装事件
		String UNINSTALL = "M";//Uni nstall:软件卸载事件
		String PAYMENT = "N";// 支付
		String VIEW_PRODUCT_INFO = "G";// 查看产品信息
	}
	/**
	 * 判据SIM是否可用
	 * @return
	 */
	public static boolean isSimAvailable(Context context){
		TelephonyManager mTelephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
		// Only SIM_STATE_READY counts as available; every other SIM state returns false.
		if(mTelephonyManager.getSimState() == android.telephony.TelephonyManager.SIM_STATE_READY){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 0: 2G/3G, 1: WIFI, -1: 无网络可用
	 * @return
	 */
	public static int getNetWorkState(Context ctx) {
		int netState = NETWORK_UNAVAILABLE;
		ConnectivityManager connectManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetinfo = connectManager.getActiveNetworkInfo();
		if(activeNetinfo != null) {
			// Returns the platform's network type constant directly. NETWORK_MOBILE (0) and
			// NETWORK_WIFI (1) equal ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, and other
			// network types come back as their own numbers.
			netState = activeNetinfo.getType();
		} else if(activeNetinfo == null){
			netState = NETWORK_UNAVAILABLE;
		} else {
			netState = NETWORK_UNAVAILABLE;
		}
		return netState;
	}
	
	/**
	 * Each constant names either a preferences file or a key inside one, and each feature uses its
	 * own file.
	 */
	private static final String CONFIG = "CONFIGURATION";
	private static final String CONFIG_RUNNING_FIELD = "IS_RUNNING";
	private static final String CONFIG_CHARGED_FIELD = "IS_CHARGED";
	private static final String CONFIG_CHARGED = "CHARGED";
	private static final String HIT_PAY_MODULES_FILE_NAME = "modules";
	private static final String HIT_PAY_MODULES_KEY = "count";
	private static final String CONFIG_LAST_UPLOAD_LOG_FILE_NAME = "lastUploadLogTime";
	private static final String CONFIG_LAST_UPLOAD_LOG_KEY = "lastTime";
	private static final int HIT_PAY_MODULES_MAX_TIMES = 3;
	
	public static boolean getRunningState(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		// If the flag was never set, this returns false.
		return sp.getBoolean(CONFIG_RUNNING_FIELD, false);
	}
	
	public static void setRunningState(Context ctx, boolean running) {
		SharedPreferences sp = ctx.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(CONFIG_RUNNING_FIELD, running);
		edit.commit();
	}
}
