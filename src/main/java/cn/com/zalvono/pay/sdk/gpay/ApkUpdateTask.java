/*
 * Runs on a worker thread to refresh the APK stored at apkPath and then ask for it to be
 * installed. If checkNewUpdate returns a URL, the file at apkPath is downloaded again from that
 * URL. In every case it then posts what 2 with the path to helper.handler, which InstallHandler
 * turns into an install prompt.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.content.pm.PackageInfo;
import android.os.Message;

/**远程更新gpay*/
class ApkUpdateTask implements Runnable {

	final MobileSecurePayHelper helper;

	private final String apkPath;

	ApkUpdateTask(MobileSecurePayHelper payHelper,String path) {
		this.helper = payHelper;
		this.apkPath = path;
	}

	@Override
	public void run() {
		PackageInfo packageInfo = MobileSecurePayHelper.getApkInfo(
				this.helper.context, this.apkPath);
		String url = this.helper.checkNewUpdate(packageInfo);
		if (url != null) {
			this.helper.retrieveApkFromNet(
					this.helper.context, url, this.apkPath);
		}
		Message message = new Message();
		message.what = 2;
		message.obj = this.apkPath;
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) {
		}
		this.helper.handler.sendMessage(message);
	}
}
