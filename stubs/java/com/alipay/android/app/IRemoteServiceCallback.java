/*
 * 支付宝安全支付服务(com.alipay.android.app)的 AIDL 回调接口 IRemoteServiceCallback 的替身,
 * 手写为 Java, 只有本项目实现的成员。真正的接口在支付宝的应用里。
 */
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {

	/** 服务请求客户端打开它的界面 */
	void startActivity(String packageName, String className, int callingPid,
			Bundle bundle) throws RemoteException;

	/**
	 * Unlike the AIDL-generated Stub, this has neither onTransact nor asInterface.
	 */
	public static abstract class Stub extends Binder implements
			IRemoteServiceCallback {

		private static final String DESCRIPTOR = "com.alipay.android.app.IRemoteServiceCallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
