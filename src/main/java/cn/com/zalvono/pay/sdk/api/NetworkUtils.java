/*
 * Reports whether the device currently has a connected network, using the system
 * ConnectivityManager.
 */
package cn.com.zalvono.pay.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/** 是否有可用的网络连接 */
	public static boolean isNetworkOpen(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Having no active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

}
