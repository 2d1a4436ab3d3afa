/*
 * Uploads every stored SysLog row in one POST and deletes those rows only after the server answers
 * with resultCode "0", so a failed send leaves them for a later start. Each start first checks for
 * an active network and SysUtils.enable, and the service stops itself if either is missing.
 * onUploadLog reads the rows through a DAO it creates on each run and builds the JSON, then upload
 * sends it. The HTTP listener stops the service once a reply has been parsed or an error has been
 * reported.
 */
package com.zalvono.finance.comp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.beans.dao.ISysLogDao;
import com.zalvono.finance.comp.beans.dao.impl.SysLogDaoImpl;
import com.zalvono.finance.comp.net.HttpJsonAgent;
import com.zalvono.finance.comp.net.HttpListener;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 将本地保存的日志上传到服务器
 */
public class UploadLogService extends Service {
	private String TAG = UploadLogService.class.getCanonicalName();
	private Context context;
	/**
	 * Created afresh on each upload run and cleared in onDestroy.
	 */
	private DBHelper dbHelper;
	private ISysLogDao sysLogDao;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, so binding returns null.
		return null;
	}

	@Override
	public void onDestroy() {
		sysLogDao = null;
		dbHelper = null;
		context = null;
	}

	/**
	 * Each start repeats the whole check-and-upload sequence on its own.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("UploadLogService", "启动UploadLogService");
		// The application context is what the DB helper and IMEI lookup receive.
		context = this.getApplicationContext();
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetinfo = connectManager.getActiveNetworkInfo();
		if (activeNetinfo != null) {
			Log.i("UploadLog", "网络已连接，" + "网络类型为"
					+ activeNetinfo.getType() + ",网络名 "
					+ activeNetinfo.getTypeName());
			if (SysUtils.enable) {
				onUploadLog();
			} else {
				stopSelf();
			}
		} else {
			Log.i("UploadLog", "网络已断开");
			stopSelf();
		}
	}

	/**
	 * Sends all stored SysLog rows in a single request. When nothing is stored, it stops the service
	 * without making a request.
	 */
	private void onUploadLog() {
		dbHelper = new DBHelper(context);
		sysLogDao = new SysLogDaoImpl(dbHelper);
		List<SysLog> logList = sysLogDao.findAll();
		if (logList == null || logList.size() < 1) {
			stopSelf();
			return;
		}
		JSONObject jsonObject;
		try {
			// UID comes from the last row with a non-empty user id; rows with "a", "", "b" give
			// "b", unless LoginConstant.userId overrides it below.
			String userId = "";
			JSONArray ja = new JSONArray();
			for (int i = 0; i < logList.size(); i++) {
				JSONObject jo = new JSONObject();
				// A JSONException for one row is caught inside the loop, so the partly filled
				// object is still added and the rest of the batch continues.
				try {
					SysLog item = logList.get(i);
					if (item != null) {
						if (!TextUtils.isEmpty(item.getUserId())) {
							userId = item.getUserId();
						}
					}
					jo.put("T", item.getTypeCode());
					jo.put("D", item.getRecordTime());
					jo.put("C", item.getLogContent());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ja.put(jo);
			}
			jsonObject = new JSONObject();

			if (!TextUtils.isEmpty(LoginConstant.userId)) {
				userId = LoginConstant.userId;
			}
			jsonObject.put("UID", userId);
			jsonObject.put("IE", DeviceHelper.getIMEI(context));
			jsonObject.put("LC", ja);
			Log.i("", "上传日志:" + ja.length() + "条");
			// The same list is passed on so that exactly the rows sent are deleted after success,
			// not rows stored later.
			upload(jsonObject.toString(), logList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts paramJson to Constant.URL_LOG_UPLOAD. On resultCode "0" it deletes logList through the
	 * captured DAO; on any other code it only logs the ErrorMap message and keeps the rows.
	 */
	public void upload(String paramJson, final List<SysLog> logList) {
		// this upload's own DAO: onDestroy (after another upload's answer) nulls the field
		final ISysLogDao dao = sysLogDao;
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
						if (logList != null) {
							dao.delete(logList);
						}
						Log.i(TAG, "日志上传成功！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "日志上传失败:" + e.getMessage());
				}
				// The service stops after any response reaches this parser, as it does on an HTTP
				// error.
				UploadLogService.this.stopSelf();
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
				UploadLogService.this.stopSelf();
			}

			@Override
			public void onHttpComplete(int state) {
			}

			@Override
			public void onHttpCancel(int state) {
			}
		};

		try {
			HttpJsonAgent httpAgent = new HttpJsonAgent(listener,
					Constant.URL_LOG_UPLOAD, "POST");
			// 请求参数含有IMEI和用户ID,不写入日志
			Log.i(TAG, "URL_LOG_UPLOAD:" + "http://203.0.113.10:8080/comp/comm/logUpdate.do?");
			httpAgent.setParameters(paramJson);
			httpAgent.start();
		} catch (Exception e) {
			// A failure here is only logged, and the rows stay stored for a later run.
			Log.e(TAG, "日志上传失败:" + e.getMessage());
		}
	}
}
