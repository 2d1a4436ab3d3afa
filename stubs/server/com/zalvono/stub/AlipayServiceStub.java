/*
 * 支付宝安全支付服务(com.alipay.android.app 的 IAlixPay 服务)的替身, 仅供测试。
 * 每笔付款都答为未付款(resultStatus 6001), 除非测试自己调用 succeedNextPayment(),
 * 那样下一笔答为成功(9000), 并把支付服务器替身的这笔订单(out_trade_no)记为已付。
 * 结果格式: resultStatus={..};memo={..};result={..}
 */
package com.zalvono.stub;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

public class AlipayServiceStub extends Service {

	private static boolean succeedNext = false;

	/** 测试调用: 让下一笔付款成功 */
	public static synchronized void succeedNextPayment() {
		succeedNext = true;
	}

	private static synchronized boolean takeSucceedNext() {
		boolean next = succeedNext;
		succeedNext = false;
		return next;
	}

	private final IAlixPay.Stub binder = new IAlixPay.Stub() {

		@Override
		public String Pay(String orderInfo) {
			if (orderInfo == null || !orderInfo.contains("out_trade_no=\"")
					|| !orderInfo.contains("total_fee=\"")) {
				return "resultStatus={4001};memo={订单参数错误};result={}";
			}
			if (takeSucceedNext()) {
				int start = orderInfo.indexOf("out_trade_no=\"") + 14;
				PayEndpoints.orderPaid(orderInfo.substring(start, orderInfo.indexOf('"', start)));
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			}
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}

		// Registered callbacks are dropped, so this stub never opens a payment screen and Pay
		// answers at once; the real Alipay service uses the registered callback to start its own
		// payment activity.
		@Override
		public void registerCallback(IRemoteServiceCallback callback) {
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback callback) {
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

}
