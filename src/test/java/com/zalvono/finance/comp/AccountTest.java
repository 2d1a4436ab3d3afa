/*
 * Drives the app's account screens under Robolectric against StubServer. Each test creates fresh
 * users or phone numbers, types into views and clicks buttons, then checks toasts, dialogs,
 * started intents and what the server recorded. A lifecycle callback records every activity
 * created during a test, so that receiversGetTheirActivity can rebind the exit receivers before an
 * exit or logout is clicked. The forced-upgrade test changes server state and restores it in
 * finally.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.zalvono.finance.comp.activities.BaseActivity;
import com.zalvono.finance.comp.activities.ContrastActivity;
import com.zalvono.finance.comp.activities.ExitActivity;
import com.zalvono.finance.comp.activities.FastRegisteActivity;
import com.zalvono.finance.comp.activities.ForgetPasswordActivity;
import com.zalvono.finance.comp.activities.ForgetPasswordSendValidateCodeActivity;
import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.LoginActivity;
import com.zalvono.finance.comp.activities.PayMainActivity;
import com.zalvono.finance.comp.activities.SinaWeiboLoginActivity2;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.weibo.WeiboUtils;
import com.zalvono.finance.update.download.DownLoadTool;
import com.zalvono.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The account jobs: registration, forgotten password, remembered login, exit and logout, forced
 * upgrade, trial and expiry.
 */
public class AccountTest extends AppTest {

	/**
	 * Filled in creation order by the callback registered in trackActivities.
	 */
	private final List<Activity> created = new ArrayList<Activity>();

	@Before
	public void trackActivities() {
		// Registered before each test, so every activity the test creates is recorded.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				created.add(a);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/**
	 * As on a device, the ExitReceiver an activity registers gets that activity in onReceive
	 * (Robolectric hands every receiver the sender's base context).
	 */
	private void receiversGetTheirActivity() {
		// Call this after the screens have registered their receivers and before the broadcast,
		// because receivers registered later are not rebound. Each receiver is matched to its
		// activity by identity against the mExitReceiver field.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			for (final Activity a : created) {
				final BroadcastReceiver r = w.broadcastReceiver;
				if ((a instanceof BaseActivity || a instanceof IndexActivity) && r == ReflectionHelpers.getField(a, "mExitReceiver")) {
					// The wrapper forwards the intent unchanged and swaps only the context
					// argument for the activity.
					w.broadcastReceiver = new BroadcastReceiver() {
						public void onReceive(Context c, Intent i) {
							r.onReceive(a, i);
						}
					};
				}
			}
		}
	}

	@Test
	public void registrationWithCodeAndCompanyLogsTheNewUserIn() throws Exception {
		FastRegisteActivity reg = open(launch(), R.id.btn_fastRegiste);
		String phone = newPhone();
		// companies in com_order: 瑞丰, 德润, 嘉禾, 明诚; the chosen one is checked when reopened
		click(reg, R.id.btn_company);
		// No company has been chosen yet, so the dialog opens with the first item checked.
		assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("嘉禾人寿保险股份有限公司", text(reg, R.id.btn_company));
		click(reg, R.id.btn_company);
		// Reopening the dialog must keep the earlier choice checked rather than reset it to 0.
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
		ShadowDialog.getLatestDialog().dismiss();

		type(reg, R.id.et_mobile, phone);
		click(reg, R.id.btn_send_validate_code);
		awaitToast("短信已发送！");
		// Taken from the stub server, so no real SMS is needed.
		String code = server.code(phone, 1);
		// A second send inside the lock gives the wait message and leaves the stored code
		// unchanged.
		click(reg, R.id.btn_send_validate_code);
		assertEquals("请3分钟后再发！", lastToast());
		assertEquals(code, server.code(phone, 1));

		type(reg, R.id.et_validate_code, code);
		type(reg, R.id.et_password, "pass77");
		type(reg, R.id.et_confirm_password, "pass77");
		click(reg, R.id.btn_registe);
		Intent index = nextStarted(reg);
		assertStarts(IndexActivity.class, index);
		StubServer.User user = server.user(phone);
		// The chosen company reaches the server as its code.
		assertEquals("JH", user.company);
		// The password travels as AES hex, so the server record equals the local encryption of the
		// typed text.
		assertEquals(AES.getInstance().encrypt("pass77".getBytes()), user.password);
		assertEquals(user.userId, LoginConstant.userId);
		// Started by hand, because Robolectric only records started intents.
		start(IndexActivity.class, index);

		// Once the resend lock has run out, the same form sends a code to another number again.
		waitOutResendLock();
		type(reg, R.id.et_mobile, newPhone());
		click(reg, R.id.btn_send_validate_code);
		awaitToast("短信已发送！");
	}

	@Test
	public void registrationFormChecksGiveTheirMessagesAndSendNothing() throws Exception {
		FastRegisteActivity reg = open(launch(), R.id.btn_fastRegiste);
		String phone = newPhone();
		type(reg, R.id.et_mobile, "1390000");
		click(reg, R.id.btn_send_validate_code);
		assertEquals("手机号不正确！", lastToast());
		String[][] cases = { // mobile, code, password, again → message
				{ "1390000", "1234", "pass77", "pass77", "手机号不正确！" },
				{ phone, "", "pass77", "pass77", "验证码不能为空！" },
				{ phone, "12a4", "pass77", "pass77", "验证码必须为4位数字！" },
				{ phone, "1234", "pa7", "pa7", "密码必须为6~12为数字或字母" },
				{ phone, "1234", "pass77", "pass78", "两次输入密码不一致！" } };
		// Each row fills all four fields, so each message shows that the earlier checks passed.
		// The check order is mobile, code present, code format, password format, then match, and
		// the texts must equal the app's exactly.
		for (String[] c : cases) {
			type(reg, R.id.et_mobile, c[0]);
			type(reg, R.id.et_validate_code, c[1]);
			type(reg, R.id.et_password, c[2]);
			type(reg, R.id.et_confirm_password, c[3]);
			click(reg, R.id.btn_registe);
			assertEquals(c[4], lastToast());
		}
		// Gives any background request time to reach the stub server before asserting that none
		// did.
		Thread.sleep(300);
		idle();
		assertNull(server.user(phone));
		assertNull(server.code(phone, 1));
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		StubServer.User user = newUser();
		LoginActivity login = launch();
		ForgetPasswordSendValidateCodeActivity send = open(login, R.id.tv_modifyPassword);
		type(send, R.id.et_mobile, user.phone);
		ForgetPasswordActivity reset = open(send, R.id.btn_ok);
		assertTrue(send.isFinishing());
		type(reset, R.id.et_validate_code, server.code(user.phone, 2));
		type(reset, R.id.et_password, "new456");
		type(reset, R.id.et_confirm_password, "new456");
		click(reset, R.id.btn_ok);
		awaitToast("设置密码成功！");
		waitOutResendLock();

		LoginActivity again = launch();
		type(again, R.id.logoAccount, user.phone);
		type(again, R.id.logoPassword, PASSWORD);
		click(again, R.id.btn_logo);
		// The old password is now refused with the ErrorMap message for -11, shown in a dialog.
		assertEquals(new ErrorMap().get("-11"), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		// The new password then logs in on the same form.
		assertStarts(IndexActivity.class, typeLogin(again, user.phone, "new456"));
	}

	@Test
	public void rememberedLoginLogsInByItself() throws Exception {
		StubServer.User user = newUser();
		loginRemembered(user);
		// Nothing is typed: a launch with a remembered login goes straight to the index screen.
		LoginActivity login = launch();
		assertStarts(IndexActivity.class, nextStarted(login));
		assertEquals("login -21", user.log.get(user.log.size() - 1));
		// Two login calls in all, the remembered one and the automatic one, and the last is
		// answered with -21.
		assertEquals(2, user.log.size());
	}

	@Test
	public void aFailedRememberedLoginLeavesAWorkingForm() throws Exception {
		StubServer.User user = newUser();
		loginRemembered(user);
		user.password = AES.getInstance().encrypt("other99".getBytes()); // changed elsewhere
		LoginActivity login = launch();
		assertEquals(new ErrorMap().get("-11"), dialogText());
		// The failed automatic login drops the remembered user.
		assertNull(LoginConstant.getUserFromLocal(login));
		ShadowDialog.getLatestDialog().dismiss();
		// The form still works: the new password logs in.
		assertStarts(IndexActivity.class, typeLogin(login, user.phone, "other99"));
	}

	@Test
	public void exitLogsAndClosesEveryScreen() throws Exception {
		IndexActivity index = loginAs(newUser());
		// Login sets the running flag, and exit must clear it.
		assertTrue(SysUtils.getRunningState(index));
		ExitActivity exit = menu(index, R.id.btn_menu_exit);
		// Rebinding runs after the exit screen is created, so its receiver is included.
		receiversGetTheirActivity();
		click(exit, R.id.btn_exit);
		// Lets the exit broadcast reach the receivers before the finishing checks.
		idle();
		assertTrue(index.isFinishing());
		assertTrue(exit.isFinishing());
		assertFalse(SysUtils.getRunningState(index));
		// Exit writes a log of type F as its last entry.
		assertTrue(logTypes().endsWith("F"));
		assertNull(shadowOf(exit).getNextStartedActivity());
	}

	@Test
	public void logoutForgetsTheLoginAndWeiboTokenAndOpensTheLoginScreen() throws Exception {
		StubServer.User user = newUser();
		IndexActivity index = loginRemembered(user);
		android.content.SharedPreferences weibo = index.getSharedPreferences(SinaWeiboLoginActivity2.SP_SINAWEIBO, 0);
		// Expiry 0 means the token never expires, so only clearing it can make it invalid.
		WeiboUtils.updateLocalToken(weibo, "tok", "42", 0);
		ExitActivity exit = menu(index, R.id.btn_menu_exit);
		receiversGetTheirActivity();
		click(exit, R.id.btn_logout);
		Intent next = nextStarted(exit);
		assertStarts(LoginActivity.class, next);
		assertTrue(index.isFinishing());
		assertNull(LoginConstant.getUserFromLocal(index));
		// Logout clears the token to an empty string rather than removing the key.
		assertEquals("", weibo.getString(SinaWeiboLoginActivity2.mLocalToken, null));
		assertTrue(logTypes().endsWith("F"));
		// the login screen now shows the form instead of logging in again
		LoginActivity login = start(LoginActivity.class, next);
		idle();
		// No activity is started, because the cleared login keeps this screen on its form.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void menuExitClosesAndALostLoginGoesBackToTheLoginScreen() throws Exception {
		IndexActivity index = loginAs(newUser());
		// the process restarted and lost its login while the app was running
		LoginConstant.phone = null;
		ExitActivity screen = start(ExitActivity.class, new Intent());
		// Without a phone, the exit screen sends the user to login, finishes, and sets the phone
		// to an empty string.
		assertStarts(LoginActivity.class, nextStarted(screen));
		assertTrue(screen.isFinishing());
		assertEquals("", LoginConstant.phone);

		Menu menu = new RoboMenu(index);
		index.onCreateOptionsMenu(menu);
		// The index screen's own options menu holds the exit item at id 0.
		MenuItem exit = menu.findItem(0);
		assertEquals("退出", exit.getTitle());
		// Exiting through the menu needs the same rebinding as the exit screen's button.
		receiversGetTheirActivity();
		index.onOptionsItemSelected(exit);
		idle();
		assertTrue(index.isFinishing());
		assertFalse(SysUtils.getRunningState(index));
	}

	@Test
	public void theMenuPopupGoesWithTheMainScreen() throws Exception {
		StubServer.User user = newUser();
		// The controller, unlike start, lets the test destroy the activity later.
		ActivityController<IndexActivity> main = Robolectric.buildActivity(IndexActivity.class,
				typeLogin(launch(), user.phone, PASSWORD)).setup();
		// A touch down at (10, 10) on the trigger opens the menu popup.
		main.get().findViewById(R.id.tv_menu_trriger).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		// Destroying the main screen must dismiss the popup, so that no window outlives it.
		main.destroy();
		assertFalse(menu.isShowing());
	}

	@Test
	public void forcedUpgradeDownloadsTheNewVersionAndStartsItsInstallOnce() throws Exception {
		// 5003 bytes do not divide evenly among the five section threads awaited below, so an
		// uneven split is covered; seed 7 makes the content the same on every run.
		byte[] apk = new byte[5003];
		new Random(7).nextBytes(apk);
		// A unique name per run keeps an old downloaded file from matching.
		String path = "/apps/comp-" + System.nanoTime() + ".apk";
		server.file(path, apk);
		server.appDownloadPath = path;
		// One above the installed version makes login report a forced upgrade, answered with -31.
		server.latestAppVersion = DeviceHelper.getAppVersion(RuntimeEnvironment.getApplication()) + 1;
		File got = null;
		try {
			StubServer.User user = newUser();
			LoginActivity login = launch();
			type(login, R.id.logoAccount, user.phone);
			type(login, R.id.logoPassword, PASSWORD);
			click(login, R.id.btn_logo);
			// The dialog appears only after the login request returns, so the test waits for it.
			await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("发现新版本，请升级后使用.", shadowOf(dialog).getMessage().toString());
			assertEquals("login -31", user.log.get(user.log.size() - 1));
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// every section finishes before the main looper handles their "finished" messages
			idle();
			// The downloader is read out of the login helper so that its section threads can be
			// joined.
			DownLoadTool tool = ReflectionHelpers.getField(ReflectionHelpers.getField(login, "mLoginUtils"), "updateDownLoad");
			// Polls for at most 1500 × 10 ms, which is 15 s, until five sections exist.
			for (int i = 0; i < 1500 && (tool.getThreadList() == null || tool.getThreadList().size() < 5); i++) {
				Thread.sleep(10);
			}
			for (Thread section : tool.getThreadList()) {
				// Joining ensures every byte is written before the install intent is checked.
				section.join();
			}

			Intent install = nextStarted(login);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			got = new File(install.getData().getPath());
			// The saved file keeps the last segment of the server path as its name.
			assertEquals(path.substring(path.lastIndexOf('/') + 1), got.getName());
			assertArrayEquals(apk, Files.readAllBytes(got.toPath()));
			// A second idle must not start the install again.
			idle();
			assertNull(shadowOf(login).getNextStartedActivity());
		} finally {
			// Restored so that later tests see no upgrade; the downloaded file is then removed.
			server.latestAppVersion = 0;
			if (got != null) {
				got.delete();
			}
		}
	}

	@Test
	public void trialAndLapsedMembersLogInWithTheirToastAndALapsedOneIsSentToPay() throws Exception {
		loginAs(newUser()); // "-21": the trial
		assertEquals("欢迎使用试用版，请购买正式版", lastToast());

		StubServer.User lapsed = newUser(); // "-22": membership over
		lapsed.paid = true;
		// A paid member whose expiry date has passed gets the -22 toast.
		lapsed.expireDate = "2000-01-01";
		IndexActivity index = loginAs(lapsed);
		assertEquals("会员资格已到期，请缴费...", lastToast());
		ContrastActivity contrast = (ContrastActivity) tab(index, "contrast");
		// The compare button sends a lapsed member to the pay screen with its own toast.
		click(contrast, R.id.btn_compare);
		assertStarts(PayMainActivity.class, nextStarted(contrast));
		assertEquals("您的会员已到期，请续费...", lastToast());
	}
}
