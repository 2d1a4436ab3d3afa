/*
 * Connects the bound pay service to MobileSecurePayer. onServiceConnected stores the interface
 * under payer.lock and wakes the PayTask waiting on that lock.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

class PayServiceConnection implements ServiceConnection {

	final MobileSecurePayer payer;

	PayServiceConnection(MobileSecurePayer securePayer) {
		this.payer = securePayer;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		synchronized (payer.lock) {
			payer.service = IAlixPay.Stub.asInterface(service);
			payer.lock.notify();
			return;
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The reference is cleared without the lock, so a later PayTask waits again until the next
		// connection.
		payer.service = null;
	}

}
