/*
 * A dialog button listener that hands the APK at apkPath to the system package installer, starting
 * it from the given context.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallApkClickListener implements DialogInterface.OnClickListener {

	final MobileSecurePayHelper helper;

	private final String apkPath;
	private final Context context;

	InstallApkClickListener(MobileSecurePayHelper payHelper,String path, Context ctx) {
		this.helper = payHelper;
		this.apkPath = path;
		this.context = ctx;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Mode 604 lets other users read the file, so the installer, which runs in another
		// process, can open it.
		BaseHelper.chmod("604", this.apkPath);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The file URI and the package-archive MIME type together pick the installer activity.
		intent.setDataAndType(Uri.parse("file://" + this.apkPath),"application/vnd.android.package-archive");
		this.context.startActivity(intent);
	}
}
