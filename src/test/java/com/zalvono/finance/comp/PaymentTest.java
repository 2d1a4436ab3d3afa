/*
 * Tests the online payment screens, opened from the main screen's menu: points exchange, a prepaid
 * card, and Alipay. Each payment goes through the StubServer, whose pay endpoints PayEndpoints
 * installs, and the paid state is checked in three places: the server's user record,
 * SysUtils.isCharged, and the static LoginConstant.isPay. Alipay depends on an installed package
 * and a bound secure-pay service, which installAlipay registers with Robolectric's package manager
 * and bindService. Payment results are read back from the type-N rows of the usage log. Tests that
 * change a server handler or a system property put them back in a finally block, because both
 * outlive the test.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.com.zalvono.pay.sdk.gpay.MobileSecurePayHelper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zalvono.finance.comp.activities.AlipayActivity;
import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.PayByCardActivity;
import com.zalvono.finance.comp.activities.PayByScoreActivity;
import com.zalvono.finance.comp.activities.PayMainActivity;
import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.beans.dao.impl.SysLogDaoImpl;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.stub.AlipayServiceStub;
import com.zalvono.stub.PayEndpoints;
import com.zalvono.stub.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线支付: 菜单的"在线支付"打开支付页, 积分兑换、充值卡、支付宝三种方式各付一次。
 */
public class PaymentTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 登录, 主页的菜单 → 在线支付 */
	private PayMainActivity payMain(StubServer.User user) throws Exception {
		return menu(loginAs(user), R.id.btn_menu_pay);
	}

	/**
	 * All three must agree: the server's record, the flag the app keeps in settings, and the
	 * static flag used for the current session.
	 */
	private static void assertPaid(StubServer.User user, boolean paid) {
		assertEquals(paid, user.paid);
		assertEquals(paid, SysUtils.isCharged(app()));
		assertEquals(paid, LoginConstant.isPay);
	}

	@Test
	public void pointsPayOnlyWithEnoughPointsAndThePayScreenThenShowsTheMembership() throws Exception {
		StubServer.User user = newUser();
		PayMainActivity main = payMain(user);
		// A user who has never paid is shown no membership line.
		assertEquals(View.GONE, main.findViewById(R.id.tv_membership_tips).getVisibility());
		final PayByScoreActivity score = open(main, R.id.btn_score_exchange);
		final RadioGroup plans = (RadioGroup) score.findViewById(R.id.rg_pay_mode);
		// The plans and the score load asynchronously; waiting for both keeps the next click from
		// acting on an empty plan list.
		await(() -> plans.getChildCount() == 2 && "0".equals(text(score, R.id.tv_score)));
		assertEquals("积分兑换一个月：500分\t使用1个月", ((RadioButton) plans.getChildAt(0)).getText().toString());

		// A new user has 0 points, so the exchange is refused with the server's -14 error text
		// from ErrorMap and nothing is paid.
		assertEquals(new ErrorMap().get("-14"), clickToast(score, R.id.btn_score_exchange));
		assertPaid(user, false);

		user.score = 600;
		assertEquals("兑换成功，积分兑换一个月", clickToast(score, R.id.btn_score_exchange));
		assertPaid(user, true);
		// The first plan costs 500 points: 600 − 500 leaves 100.
		assertEquals(100, user.score);

		// A fresh pay screen reads the new expiry date from the server and shows it.
		View tip = payMain(user).findViewById(R.id.tv_membership_tips);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertEquals("您的会员资格截至" + user.expireDate, ((android.widget.TextView) tip).getText().toString());
	}

	@Test
	public void pointsWithNoPlanOfferedAskForAPlan() throws Exception {
		// For the rest of this test, the plan list comes back with code "0" but no plans, so the
		// exchange asks the user to pick a plan.
		server.post("getPayType.do", in -> StubServer.answer("0").put("payType", new JSONArray()));
		try {
			PayByScoreActivity score = open(payMain(newUser()), R.id.btn_score_exchange);
			assertEquals("请选择支付方式：", clickToast(score, R.id.btn_score_exchange));
		} finally {
			// Puts the normal pay endpoints back so that the empty plan list does not reach later
			// tests on the same server.
			PayEndpoints.install(server);
		}
	}

	@Test
	public void aRegisteredCardPaysAndOpensTheProductsAnUnknownOneGetsTheCardError() throws Exception {
		StubServer.User user = newUser();
		IndexActivity index = loginAs(user);
		final PayByCardActivity card = open(menu(index, R.id.btn_menu_pay), R.id.btn_card);
		// Checks run in order: with the phone empty, the phone error comes first; with a valid
		// phone, a 2-digit code fails the 4-digit check.
		assertEquals("手机号不正确！", clickToast(card, R.id.btn_ok));
		type(card, R.id.et_mobile, user.phone);
		type(card, R.id.et_validate_code, "12");
		assertEquals("验证码必须为4位数字！", clickToast(card, R.id.btn_ok));

		assertEquals("短信已发送！", clickToast(card, R.id.btn_send_validate_code));
		// The code that the server sent to this phone is read back from the server.
		type(card, R.id.et_validate_code, server.code(user.phone, 6));
		type(card, R.id.et_card_num, "8800123");
		type(card, R.id.et_password, "246810");
		// An unregistered card gets the -51 error text, and the user stays unpaid.
		assertEquals(new ErrorMap().get("-51"), clickToast(card, R.id.btn_ok));
		assertPaid(user, false);

		// The card's password is registered in its AES form, which is what the app sends when
		// "246810" is typed.
		PayEndpoints.registerCard("8800123", AES.getInstance().encrypt("246810".getBytes()));
		assertEquals("点卡激活成功", clickToast(card, R.id.btn_ok));
		assertPaid(user, true);
		// A successful card payment closes the card screen.
		assertTrue(card.isFinishing());

		// the trial gate lets the paid user through at once: a product of the grid opens
		ProductsTest.detail(tab(index, "product"), 0);
	}

	/** 设备上装了支付宝, 它的安全支付服务可以绑定 */
	private static void installAlipay() {
		PackageInfo alipay = new PackageInfo();
		// Marks the Alipay package as installed so the app's check for it passes.
		alipay.packageName = MobileSecurePayHelper.ALIPAY_PACKAGE;
		shadowOf(app().getPackageManager()).installPackage(alipay);
		// Any bind to that component gets the binder of an AlipayServiceStub created here.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(alipay.packageName, AlipayServiceStub.class.getName()),
				Robolectric.buildService(AlipayServiceStub.class).create().get().onBind(null));
	}

	/** 这个用户的支付结果日志(类型 N) */
	private static List<String> payLogs(StubServer.User user) {
		List<String> logs = new ArrayList<String>();
		for (SysLog log : new SysLogDaoImpl(new DBHelper(app())).findAll()) {
			// Filtering by user id keeps rows from users of earlier tests out of the list.
			if ("N".equals(log.getTypeCode()) && user.userId.equals(log.getUserId())) {
				logs.add(log.getLogContent());
			}
		}
		return logs;
	}

	private static AlipayActivity alipay(PayMainActivity main) throws Exception {
		final AlipayActivity alipay = open(main, R.id.btn_alipay);
		// Three plans must be loaded before paying, so the click acts on a filled plan list.
		await(() -> ((RadioGroup) alipay.findViewById(R.id.rg_pay_mode)).getChildCount() == 3);
		return alipay;
	}

	private static String payOnce(AlipayActivity alipay, final StubServer.User user) throws Exception {
		final int before = payLogs(user).size();
		click(alipay, R.id.btn_alipay);
		await(() -> payLogs(user).size() > before);
		// Returns the first row added after the click, not the newest one, so a second row written
		// meanwhile does not hide the first.
		return payLogs(user).get(before);
	}

	@Test
	public void alipayPaysOnlyWhenTheAlipayAppIsThereAndLetsThePaymentThrough() throws Exception {
		final StubServer.User user = newUser();
		final AlipayActivity alipay = alipay(payMain(user));
		assertEquals("包月会员：10元(原价12元)\t\t使用1个月",
				((RadioButton) ((RadioGroup) alipay.findViewById(R.id.rg_pay_mode)).getChildAt(0)).getText().toString());

		click(alipay, R.id.btn_alipay);
		// ProgressDialog is a subclass of AlertDialog, so the loading dialog is excluded to wait
		// for the message dialog that follows it.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("安装支付宝安全支付服务"));
		// Even without Alipay, the failed attempt is logged as the user's first type-N row.
		assertEquals("支付状态：false支付结果：未安装支付宝安全支付服务", payLogs(user).get(0));

		installAlipay();
		String unpaid = payOnce(alipay, user);
		// With Alipay present but no success queued, the payment is logged as failed and nothing
		// is paid.
		assertTrue(unpaid, unpaid.startsWith("支付状态：false支付结果："));
		assertPaid(user, false);

		// Queues a success for the next payment only, so the attempt that follows succeeds.
		AlipayServiceStub.succeedNextPayment();
		String paid = payOnce(alipay, user);
		assertTrue(paid, paid.startsWith("支付状态：true支付结果："));
		// The Alipay screen finishes on its own after a successful payment; the wait also covers
		// the paid state being saved.
		await(() -> alipay.isFinishing());
		assertPaid(user, true);
	}

	@Test
	public void orderCreationErrorsGiveTheirMessagesAndPayNothing() throws Exception {
		final String[] answer = new String[1];
		// The answer is chosen per request: a body that starts with "{" is sent with 200 as JSON,
		// anything else with a 500 status.
		server.raw("/paytest/api/gamepay/order/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				byte[] body = answer[0].getBytes("UTF-8");
				ex.sendResponseHeaders(answer[0].startsWith("{") ? 200 : 500, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		String payServer = System.getProperty("comp.pay.server");
		// The app takes the pay server's base URL from this property, so order creation goes to
		// the handler above.
		System.setProperty("comp.pay.server", server.url("/paytest"));
		try {
			StubServer.User user = newUser();
			AlipayActivity alipay = alipay(payMain(user));
			installAlipay();

			answer[0] = "{\"ret\":\"0002\",\"retMsg\":\"参数错误\",\"sysMsg\":\"userID\"}";
			// A JSON error body gives its retMsg in the logged result.
			assertEquals("支付状态：false支付结果：参数错误", payOnce(alipay, user));
			answer[0] = "服务器内部错误";
			// A non-JSON 500 gives the app's fixed order-failure text instead of the body.
			assertEquals("支付状态：false支付结果：下单失败", payOnce(alipay, user));
			assertPaid(user, false);
		} finally {
			// Restores the earlier base URL so later tests reach the normal pay server.
			System.setProperty("comp.pay.server", payServer);
		}
	}
}
