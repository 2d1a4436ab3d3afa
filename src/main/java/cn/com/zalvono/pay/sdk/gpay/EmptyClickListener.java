/*
 * A dialog button listener whose click does nothing; the stored helper is never read here.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

	final MobileSecurePayHelper helper;

	EmptyClickListener(MobileSecurePayHelper payHelper) {
		this.helper = payHelper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
