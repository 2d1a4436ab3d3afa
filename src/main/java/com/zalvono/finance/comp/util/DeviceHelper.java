/*
 * Gathers device and app details as strings: a device identifier, the OS release, the app version
 * code, a channel read from assets, and two summaries of android.os.Build fields. Every method is
 * static and keeps no state. A failed package lookup gives 0, and a failed asset read gives an
 * empty string; both errors are printed.
 */
package com.zalvono.finance.comp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

public class DeviceHelper {

	/**
	 * 获取IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony device ID is null or empty, the Wi-Fi MAC address of the current
		// connection takes its place, so the result may be either kind of value.
		String imei = tm.getDeviceId();
		// 如果获取不到IMEI，那么才取物理地址
		if (TextUtils.isEmpty(imei)) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			imei = info.getMacAddress();
		}
		return imei;
	}

	// 获取系统版本
	public static String getOsVersion() {
		String version = Build.VERSION.RELEASE;
		return version;
	}

	/**
	 * 获取App版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getAppVersion(Context context) {
		int version = 0;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			// versionCode is the integer build number, not the version name.
			version = packInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获取渠道号
	 * 
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context) {
		String channel = "";
		InputStream fin = null;
		try {
			// Reads the asset channel.txt as UTF-8 text without trimming, so a trailing newline in
			// the file stays in the result.
			fin = context.getAssets().open("channel.txt");
			// The buffer is sized by available() and filled with a single read call.
			int len = fin.available();
			byte[] buffer = new byte[len];
			fin.read(buffer, 0, len);
			channel = new String(buffer, "utf-8");
			Log.d("", "channel=" + channel);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return channel;
	}

	@SuppressWarnings("deprecation")
	public static String getDeviceModel() {
		// Builds a one-line summary such as "MODEL: X, SDK: 19, BRAND: Y, MANUFACTURER: Z". The
		// suppressed deprecation comes from Build.VERSION.SDK, the string form of the API level.
		String phoneInfo = "";
		phoneInfo += "MODEL: " + Build.MODEL;
		phoneInfo += ", SDK: " + Build.VERSION.SDK;
		phoneInfo += ", BRAND: " + Build.BRAND; // android.os.Build.BRAND
		phoneInfo += ", MANUFACTURER: " + Build.MANUFACTURER; // android.os.Build.MANUFACTURER
		return phoneInfo;
	}

	@SuppressWarnings("deprecation")
	public static String getDeviceInfo() {
		// Uses the same "KEY: value" pairs joined by ", " as getDeviceModel, covering more Build
		// fields in a fixed order that starts with Product.
		String phoneInfo = "";

		phoneInfo += "Product: " + Build.PRODUCT; // android.os.Build.PRODUCT
		phoneInfo += ", CPU_ABI: " + Build.CPU_ABI; // android.os.Build.CPU_ABI
		phoneInfo += ", TAGS: " + Build.TAGS; // android.os.Build.TAGS
		phoneInfo += ", VERSION_CODES.BASE: "
				+ Build.VERSION_CODES.BASE; // android.os.Build.VERSION_CODES.BASE
		phoneInfo += ", MODEL: " + Build.MODEL; // android.os.Build.MODEL
		phoneInfo += ", SDK: " + Build.VERSION.SDK; // android.os.Build.VERSION.SDK
		phoneInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE; // android.os.Build.VERSION.RELEASE
		phoneInfo += ", DEVICE: " + Build.DEVICE; // android.os.Build.DEVICE
		phoneInfo += ", DISPLAY: " + Build.DISPLAY; // android.os.Build.DISPLAY
		phoneInfo += ", BRAND: " + Build.BRAND; // android.os.Build.BRAND
		phoneInfo += ", BOARD: " + Build.BOARD; // android.os.Build.BOARD
		phoneInfo += ", FINGERPRINT: " + Build.FINGERPRINT; // android.os.Build.FINGERPRINT
		phoneInfo += ", ID: " + Build.ID; // android.os.Build.ID
		phoneInfo += ", MANUFACTURER: " + Build.MANUFACTURER; // android.os.Build.MANUFACTURER
		phoneInfo += ", USER: " + Build.USER; // android.os.Build.USER
		return phoneInfo;
	}
}
