/*
 * Handles what 2 on the helper's handler, as posted by ApkUpdateTask: it closes the progress
 * display and shows the install confirmation for the path in obj.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.os.Handler;
import android.os.Message;

class InstallHandler extends Handler {

	final MobileSecurePayHelper helper;

	InstallHandler(MobileSecurePayHelper payHelper) {
		this.helper = payHelper;
	}

	public void handleMessage(Message message) {
		try {
			switch (message.what) {
			case 2:
				this.helper.dismissProgress();
				String apkPath = (String) message.obj;
				this.helper.showInstallConfirmDialog(this.helper.context,
						apkPath);
				break;
			default:
				break;
			}
			// Any exception from the dismiss or the dialog is caught and dropped, so it does not
			// reach the looper.
			super.handleMessage(message);
		} catch (Exception e) {
		}
	}
}
