/*
 * Starts UploadLogService on each broadcast received here whenever an active network exists and
 * SysUtils.enable is true; when no network is active, it only logs that.
 */
package com.zalvono.finance.comp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvono.finance.comp.service.UploadLogService;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.SysUtils;

/***
 * 接收系统广播，监听网络连接状态
 */
public class UploadLogReceiver extends BroadcastReceiver {
	/**
	 * Set at the start of each onReceive before any use.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetinfo = connectManager.getActiveNetworkInfo();
		Log.i("UploadLog", "网络：" + (activeNetinfo == null));
		if (activeNetinfo != null) {
			Log.i("UploadLog", "网络已连接，" + "网络类型为"
					+ activeNetinfo.getType() + ",网络名 "
					+ activeNetinfo.getTypeName());
			// The service repeats the network and enable checks itself, so a change between here
			// and its start is still caught.
			if (SysUtils.enable) {
				Intent service = new Intent(this.context,
						UploadLogService.class);
				context.startService(service);
			}
		} else if (activeNetinfo == null) {
			Log.i("UploadLog", "网络已断开");
		}
	}
}
