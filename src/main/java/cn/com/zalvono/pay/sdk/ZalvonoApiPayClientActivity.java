/*
 * Runs a two-stage payment for a subclass screen. It first places an order with the payment server
 * on a background thread, then hands the returned order to the Alipay secure payment service on
 * the UI thread, and reports every outcome through the abstract payResult. The pending order is
 * kept in payInfo from the call to payer.pay until payHandler receives the result message. The
 * channel and installed-service checks report at once, before any thread starts.
 */
package cn.com.zalvono.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.com.zalvono.pay.sdk.api.AndroidApiService;
import cn.com.zalvono.pay.sdk.api.ApiInvoker;
import cn.com.zalvono.pay.sdk.api.PayInfo;
import cn.com.zalvono.pay.sdk.api.PayInfoRet;
import cn.com.zalvono.pay.sdk.gpay.MobileSecurePayHelper;
import cn.com.zalvono.pay.sdk.gpay.MobileSecurePayer;

/**
 * 支付客户端界面: 在支付服务器下单, 再通过支付宝安全支付服务付款, 结果交给 payResult
 */
public abstract class ZalvonoApiPayClientActivity extends Activity {

	/** 支付渠道: 支付宝 */
	public static final String CHANNEL_ALIPAY = "1";

	/** 交易成功 */
	public static final String RESULT_SUCCESS = "0000";

	/** 下单失败 */
	public static final String RESULT_ORDER_FAIL = "1001";

	/** 未安装支付宝安全支付服务 */
	public static final String RESULT_NO_PLUGIN = "1002";

	/** 付款未成功 */
	public static final String RESULT_PAY_FAIL = "1003";

	/**
	 * One payer per screen; its running flag makes it accept one payment at a time.
	 */
	private MobileSecurePayer payer = new MobileSecurePayer();

	/** 正在付款的订单 */
	private PayInfo payInfo;

	/**
	 * Receives the service's result string as msg.obj, for example resultStatus={9000};memo={...},
	 * and turns it into a payResult call.
	 */
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			String result = String.valueOf(msg.obj);
			String status = MobileSecurePayer.getValue(result, "resultStatus");
			String memo = MobileSecurePayer.getValue(result, "memo");
			// The order is read and cleared before reporting, so it is no longer pending when
			// payResult runs.
			PayInfo info = payInfo;
			payInfo = null;
			if (MobileSecurePayer.STATUS_SUCCESS.equals(status)) {
				// On success resultInfo is orderNo#orderId#price. On failure it is
				// orderNo#resultStatus#memo, and either field is empty when the result string
				// lacks it.
				payResult(RESULT_SUCCESS, info.getOrderNo() + "#" + info.getOrderId() + "#" + info.getPrice());
			} else {
				payResult(RESULT_PAY_FAIL, info.getOrderNo() + "#" + status + "#" + memo);
			}
		}
	};

	/**
	 * 付款
	 * 
	 * @param payChannel 支付渠道, "1" 为支付宝
	 * @param act 发起付款的界面
	 * @param packageName 购买的应用(订单的物品)
	 * @param userId 用户
	 * @param appVersion 应用版本
	 * @param requestCode 付款结果消息的 what
	 * @param fee 金额(元)
	 */
	protected void payByGPAY(String payChannel, final Activity act,
			final String packageName, final String userId, final int appVersion,
			final int requestCode, final double fee) {
		// Only channel "1" is handled; anything else is reported at once as a payment failure.
		if (!CHANNEL_ALIPAY.equals(payChannel)) {
			payResult(RESULT_PAY_FAIL, "不支持的支付渠道：" + payChannel);
			return;
		}
		// When the service is missing, the helper starts its own install prompt, and the payment
		// ends here as RESULT_NO_PLUGIN without waiting for it.
		if (!new MobileSecurePayHelper(act).detectMobile_sp()) {
			payResult(RESULT_NO_PLUGIN, "未安装支付宝安全支付服务");
			return;
		}
		new Thread() {
			public void run() {
				PayInfoRet ret = null;
				String error = "下单失败";
				try {
					// The order request blocks, which is why it runs on this thread. A null
					// invoker is reported as no network, and any exception leaves ret null so the
					// default error text is used.
					ApiInvoker invoker = AndroidApiService.getInstance(act.getApplicationContext(), null)
							.getGamepay(packageName, userId, appVersion, 1, fee);
					if (invoker == null) {
						error = "网络不可用，请检查网络设置";
					} else {
						Object obj = invoker.invoke();
						if (obj instanceof PayInfoRet) {
							ret = (PayInfoRet) obj;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final PayInfoRet orderRet = ret;
				// A non-empty server message takes precedence over the local error text. Both
				// values are fixed before switching threads so the Runnable only reads finals.
				final String orderError = ret != null && ret.getRetMsg().length() > 0 ? ret.getRetMsg() : error;
				act.runOnUiThread(new Runnable() {
					public void run() {
						// A response marked failed or carrying no pay object counts as an order
						// failure, not a payment failure.
						if (orderRet == null || orderRet.isFail() || orderRet.getPay() == null) {
							payResult(RESULT_ORDER_FAIL, orderError);
							return;
						}
						PayInfo info = orderRet.getPay();
						// Set before payer.pay because payHandler reads it when the result message
						// arrives.
						payInfo = info;
						// pay returns false when a payment is already running or the service
						// cannot be bound; then no result message comes for this order.
						if (!payer.pay(getOrderInfo(info), payHandler, requestCode, act)) {
							payInfo = null;
							payResult(RESULT_PAY_FAIL, info.getOrderNo() + "#未能连接支付宝安全支付服务");
						}
					}
				});
			}
		}.start();
	}

	/** 交给安全支付服务的订单信息 */
	private static String getOrderInfo(PayInfo info) {
		StringBuilder sb = new StringBuilder();
		// Builds key="value" pairs joined by &, for example
		// out_trade_no="A1"&subject="P1"&total_fee="0.01", with the order values inserted as they
		// are.
		sb.append("out_trade_no=\"").append(info.getOrderNo()).append("\"");
		sb.append("&subject=\"").append(info.getPropsId()).append("\"");
		sb.append("&total_fee=\"").append(info.getPrice()).append("\"");
		return sb.toString();
	}

	/**
	 * 付款结果
	 * 
	 * @param resultCode "0000" 为交易成功, 其它为未成功
	 * @param resultInfo 以#分隔, 首项为订单号(下单失败时为原因)
	 */
	protected abstract void payResult(String resultCode, String resultInfo);

}
