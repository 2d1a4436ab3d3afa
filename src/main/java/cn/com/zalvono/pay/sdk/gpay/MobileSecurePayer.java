/*
 * Drives one payment through the Alipay IAlixPay service. pay binds to the service and starts a
 * PayTask on a new thread, while PayServiceConnection, RemotePayCallback and PayTask each receive
 * this payer and so share its service, lock, context and running flag. The result string reaches
 * the caller's Handler as msg.obj with the requested what, and getValue pulls single fields out of
 * it.
 */
package cn.com.zalvono.pay.sdk.gpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

/**
 * 通过支付宝安全支付服务(IAlixPay)付款
 */
public class MobileSecurePayer {

	/** 安全支付服务的 action */
	public static final String ALIPAY_SERVICE_ACTION = "com.alipay.android.app.IAlixPay";

	/** 支付成功的 resultStatus */
	public static final String STATUS_SUCCESS = "9000";

	Object lock = new Object();

	IAlixPay service = null;

	/**
	 * Volatile because it is read and written on different threads. While it is true, further pay
	 * calls are refused.
	 */
	volatile boolean payRunning = false;

	IRemoteServiceCallback callback = new RemotePayCallback(this);

	ServiceConnection connection = new PayServiceConnection(this);

	Context context = null;

	/**
	 * 付款: 绑定服务, 在后台线程提交订单信息; 结果字符串以 what 发给 handler (msg.obj)
	 * 
	 * @return 已有付款在进行或无法绑定服务时返回 false
	 */
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		if (payRunning) {
			return false;
		}
		payRunning = true;
		context = activity;
		// Cleared under the shared lock before binding, so nothing from an earlier payment is left
		// in the field.
		synchronized (lock) {
			service = null;
		}
		Intent intent = new Intent(ALIPAY_SERVICE_ACTION);
		// Naming the package makes the intent explicit to the Alipay app.
		intent.setPackage(MobileSecurePayHelper.ALIPAY_PACKAGE);
		// A failed bind resets the flag so that a later call can try again.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			payRunning = false;
			return false;
		}
		// Returns right after starting the task; the outcome arrives only through the handler.
		new Thread(new PayTask(this, orderInfo, what, handler)).start();
		return true;
	}

	/**
	 * 取结果字符串中 key={value} 的 value, 如 resultStatus={9000};memo={...};result={...}
	 */
	public static String getValue(String result, String key) {
		if (result == null) {
			return "";
		}
		String prefix = key + "={";
		// For resultStatus={9000};memo={ok}, the key memo gives the prefix memo={, start just
		// after it and end at the next }, so the value is ok. The first plain-text match wins, so
		// the key Status would find resultStatus. A null input, a missing key or a missing brace
		// gives an empty string.
		int start = result.indexOf(prefix);
		if (start < 0) {
			return "";
		}
		start += prefix.length();
		int end = result.indexOf("}", start);
		if (end < 0) {
			return "";
		}
		return result.substring(start, end);
	}

}
