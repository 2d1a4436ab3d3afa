/*
 * 支付宝安全支付服务(com.alipay.android.app)的 AIDL 接口 IAlixPay 的替身,
 * 手写为 Java, 只有本项目调用的成员。真正的接口在支付宝的应用里。
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {

	/** 提交订单信息, 返回支付结果字符串 */
	String Pay(String orderInfo) throws RemoteException;

	void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

	void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

	/**
	 * Unlike an AIDL-generated Stub, this has no onTransact, so Pay and the callback methods are
	 * reached only by direct calls in the same process.
	 */
	public static abstract class Stub extends Binder implements IAlixPay {

		private static final String DESCRIPTOR = "com.alipay.android.app.IAlixPay";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/** 只认同一进程内的服务对象(替身没有跨进程的 Proxy) */
		public static IAlixPay asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IAlixPay) {
				return (IAlixPay) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
