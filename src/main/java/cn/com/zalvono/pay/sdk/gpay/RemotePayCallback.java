/*
 * The callback the remote pay service uses to have this app open one of its screens.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.content.Intent;
import android.os.Bundle;

import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 回调接口 
 */
class RemotePayCallback extends IRemoteServiceCallback.Stub {
	final MobileSecurePayer payer;
	
	RemotePayCallback(MobileSecurePayer securePayer) {
		this.payer = securePayer;
	}

	@Override
	public void startActivity(String packageName, String className,
			int iCallingPid, Bundle bundle) {
		// The Intent is made explicit by setClassName below, so it opens exactly
		// packageName/className.
		Intent intent = new Intent("android.intent.action.MAIN", null);
		Bundle extras;
		if (bundle == null) {
			extras = new Bundle();
		} else {
			// A caller-supplied bundle is changed in place by the put below rather than copied.
			extras = bundle;
		}
		try {
			// If adding the extras fails, the activity still starts, just without them.
			extras.putInt("CallingPid", iCallingPid);
			intent.putExtras(extras);
		} catch (Exception e) {
		}
		intent.setClassName(packageName, className);
		this.payer.context.startActivity(intent);
	}
}
