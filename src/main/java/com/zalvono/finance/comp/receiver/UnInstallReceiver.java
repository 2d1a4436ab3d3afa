/*
 * Reacts to install and removal broadcasts for this app's own package; on install it also deletes
 * a file whose path came in the broadcast extras. Each matching event becomes one SysLog of
 * INSTALL or UNINSTALL type. That SysLog is sent straight to the log upload endpoint as JSON, but
 * only when a network is active and SysUtils.enable is set. Nothing is stored locally, so a
 * skipped or failed send loses the event. The server's reply is only logged.
 */
package com.zalvono.finance.comp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnInstallReceiver extends BroadcastReceiver {
	private static final String TAG = "UnInstallReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the added and removed actions are handled; any other action has no effect.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = intent.getDataString();
			Log.i("InstallReceiver", "安装" + packageName);
			// Events for other packages are logged above but otherwise ignored.
			if (isComparePackage(packageName)) {
				Bundle extras = intent.getExtras();
				if (extras != null) {
					// Any exception from reading the optional "path" extra or deleting the file is
					// swallowed, and a false return from delete is ignored, so the install log is
					// still sent.
					if (extras.containsKey("path")) {
						try {
							String sfile = extras.getString("path");
							File file = new File(sfile);
							file.delete();
						} catch (Exception e) {
						}
					}
				}
				Log.i("InstallReceiver", "进入" + packageName);
				uploadLog(context, SysUtils.LogTypeCode.INSTALL);
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString();
			Log.i("UnInstallReceiver", "卸载" + packageName);
			if (isComparePackage(packageName)) {
				Log.i("UnInstallReceiver", "进入" + packageName);
				uploadLog(context, SysUtils.LogTypeCode.UNINSTALL);
			}
		}
	}

	/**
	 * Builds one SysLog for the event and passes it to onUploadLog only when an active network
	 * exists and SysUtils.enable is true; otherwise the event is dropped.
	 */
	private void uploadLog(Context context, String type) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetinfo = connectManager.getActiveNetworkInfo();
		if (activeNetinfo != null) {
			Log.i("UploadLog", "网络已连接，" + "网络类型为"
					+ activeNetinfo.getType() + ",网络名 "
					+ activeNetinfo.getTypeName());
			if (SysUtils.enable) {
				SysLog item = new SysLog();
				item.setTypeCode(type);
				item.setLogContent(DeviceHelper.getIMEI(context));
				// onUploadLog takes the user id from LoginConstant, not from this field.
				item.setUserId("");
				item.setRecordTime(System.currentTimeMillis());
				onUploadLog(context, item);
			}
		} else {
			Log.i("UploadLog", "网络已断开");
		}
	}

	private boolean isComparePackage(String packageName) {
		String appPackageName = "com.zalvono.finance.comp";
		// The data string arrives as "package:<name>", e.g. "package:com.zalvono.finance.comp"
		// becomes "com.zalvono.finance.comp" before comparing.
		packageName = packageName.replace("package:", "");
		return appPackageName.equals(packageName);
	}

	/**
	 * 上传日志信息
	 */
	private void onUploadLog(Context context, SysLog item) {
		// Wraps the item as a one-element "LC" array of {T, D, C} objects beside "UID" and "IE",
		// the same shape UploadLogService sends for its batches.
		JSONObject jsonObject;
		try {
			String userId = "";
			JSONArray ja = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("T", item.getTypeCode());
			jo.put("D", item.getRecordTime());
			jo.put("C", item.getLogContent());
			ja.put(jo);
			jsonObject = new JSONObject();

			// An empty LoginConstant.userId leaves "UID" as the empty string rather than omitting
			// the key.
			if (!TextUtils.isEmpty(LoginConstant.userId)) {
				userId = LoginConstant.userId;
			}
			jsonObject.put("UID", userId);
			jsonObject.put("IE", DeviceHelper.getIMEI(context));
			jsonObject.put("LC", ja);
			Log.i("", "上传日志:" + ja.length() + "条");
			upload(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts the JSON to Constant.URL_LOG_UPLOAD. A resultCode of "0" counts as success; any other
	 * code is looked up in ErrorMap only to build the log message, and nothing is retried.
	 */
	public void upload(String paramJson) {
		HttpListener listener = new HttpListener() {
			@Override
			public void parser(String json) throws IOException {
				Log.i(TAG, "日志上传:" + json);
				try {
					JSONObject result = new JSONObject(json);
					String resultCode = result.getString("resultCode");
					if (!"0".equals(resultCode)) {
						ErrorMap map = new ErrorMap();
						String errorMsg = map.get(resultCode);
						Log.e(TAG, "日志上传:" + "失败:" + errorMsg);
					} else {
						Log.i(TAG, "日志上传成功！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "日志上传失败:" + e.getMessage());
				}
			}

			@Override
			public void parser(InputStream is, int state) throws IOException {
			}

			@Override
			public void onHttpStart(int state) {
			}

			@Override
			public void onHttpError(int state, String msg) {
				Log.e(TAG, "日志上传失败:" + msg);
			}

			@Override
			public void onHttpComplete(int state) {
			}

			@Override
			public void onHttpCancel(int state) {
			}
		};

		// Errors while creating or starting the agent are logged, and the event is lost.
		try {
			HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
					Constant.URL_LOG_UPLOAD, "POST");
			// 请求参数含有IMEI和用户ID,不写入日志
			Log.i(TAG, "URL_LOG_UPLOAD:" + "http://203.0.113.10:8080/comp/comm/logUpdate.do?");
			httpAgent.setParameters(paramJson);
			httpAgent.start();
		} catch (Exception e) {
			Log.e(TAG, "日志上传失败:" + e.getMessage());
		}
	}
}
