/*
 * Tests signing in with Weibo and sharing to it, against a Weibo class that keeps accounts, tokens
 * and posts in static state, which setUpWeibo clears before each test. The first login goes from
 * the login screen through SinaWeiboLoginActivity2 to registration with a phone number and SMS
 * code. A second tap then signs in with the token stored in the SP_SINAWEIBO preferences, without
 * authorising again. Other tests cover a login answer without upgrade counts, sharing that
 * authorises first and then posts, refusal of blank text, a stored token that Weibo does not know,
 * and failed authorisation or registration leaving the token empty.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.LoginActivity;
import com.zalvono.finance.comp.activities.RegisteWeiboAddInfoActivity;
import com.zalvono.finance.comp.activities.SinaWeiboLoginActivity2;
import com.zalvono.finance.comp.activities.ShareMainActivity;
import com.zalvono.finance.comp.activities.ShareSinaActivity;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.weibo.WeiboUtils;
import com.zalvono.stub.StubServer;
import com.weibo.net.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Sina Weibo: sign in with Weibo (registering a new Weibo user first), and share on Weibo.
 */
public class WeiboTest extends AppTest {

	/**
	 * A new value per test means each test authorises as a Weibo account that no earlier test has
	 * registered.
	 */
	private String uid;

	@Before
	public void setUpWeibo() {
		// Weibo keeps its tokens, posts and singleton in static fields, so without this reset,
		// posts from earlier tests would show up in getPostedTexts.
		Weibo.reset();
		uid = "wb" + System.nanoTime();
		// Every authorize call from now on signs in as this uid, until it is changed.
		Weibo.setNextUid(uid);
	}

	@Test
	public void weiboLoginRegistersANewUidThenSignsInWithTheStoredToken() throws Exception {
		LoginActivity login = launch();
		click(login, R.id.btn_logoSinaweibo);
		Intent auth = nextStarted(login);
		// The action extra tells SinaWeiboLoginActivity2 whether it was started to log in or to
		// share.
		assertEquals("LOGIN", auth.getStringExtra("action"));
		SinaWeiboLoginActivity2 sina = start(SinaWeiboLoginActivity2.class, auth);
		// A uid with no server account leads from the Weibo screen to the registration form.
		RegisteWeiboAddInfoActivity reg = follow(sina, RegisteWeiboAddInfoActivity.class);

		final String phone = newPhone();
		type(reg, R.id.et_mobile, phone);
		click(reg, R.id.btn_send_validate_code);
		awaitToast("短信已发送！");
		waitOutResendLock();
		type(reg, R.id.et_validate_code, server.code(phone, 1));
		click(reg, R.id.btn_registe);
		assertStarts(IndexActivity.class, nextStarted(reg));
		StubServer.User user = server.user(phone);
		// The new server user is bound to the Weibo uid authorised above.
		assertEquals(uid, user.uid);
		assertEquals(user.userId, LoginConstant.userId);
		assertEquals(phone, LoginConstant.phone);
		assertEquals("2", LoginConstant.loginType);

		// the next tap signs in with the stored token, without authorising again
		Weibo.setNextUid(null);
		login = start(LoginActivity.class, new Intent());
		click(login, R.id.btn_logoSinaweibo);
		assertStarts(IndexActivity.class, nextStarted(login));
	}

	@Test
	public void aLoginAnswerWithoutUpgradeCountsStillSignsInTheTrialUser() throws Exception {
		StubServer.User user = newUser();
		// Binding this existing user to the test's uid makes the Weibo login go straight to
		// IndexActivity without registering.
		user.uid = uid;
		server.sendUpgradeProducts = false;
		// The flag is restored in finally, so it is back on even if follow throws.
		try {
			follow(open(launch(), R.id.btn_logoSinaweibo), IndexActivity.class);
		} finally {
			server.sendUpgradeProducts = true;
		}
		assertEquals("欢迎使用试用版，请购买正式版", lastToast());
	}

	@Test
	public void shareAuthorisesFirstThenPostsWithTheStoredTokenAndRefusesEmptyText() throws Exception {
		IndexActivity index = loginAs(newUser());
		ShareMainActivity main = menu(index, R.id.btn_menu_share);
		ShareSinaActivity share = open(main, R.id.btn_share_sina);
		String msg = LoginConstant.smsShareDefaultContent;
		// The default text must not be empty, or the first post below would be refused as blank.
		assertTrue(msg.length() > 0);
		assertEquals(msg, text(share, R.id.et_msg));
		click(share, R.id.btn_share);
		// With no token yet, pressing share starts the authorisation screen with action SHARE
		// instead of posting.
		Intent auth = nextStarted(share);
		assertEquals("SHARE", auth.getStringExtra("action"));
		// Starting that screen authorises, posts the pending text and finishes at once, as the
		// posted list below shows.
		assertTrue(start(SinaWeiboLoginActivity2.class, auth).isFinishing());
		assertEquals(Arrays.asList(msg), Weibo.getPostedTexts());

		share = open(main, R.id.btn_share_sina);
		// Two spaces are refused by the screen itself, because Weibo.update's own check with
		// TextUtils.isEmpty would accept them; the posted list below shows they never reached it.
		type(share, R.id.et_msg, "  ");
		click(share, R.id.btn_share);
		assertEquals("分享内容不能为空！", lastToast());
		type(share, R.id.et_msg, "第二条");
		click(share, R.id.btn_share);
		// The second share posts directly with the stored token and starts no authorisation.
		assertNull(shadowOf(share).getNextStartedActivity());
		assertTrue(share.isFinishing());
		assertEquals(Arrays.asList(msg, "第二条"), Weibo.getPostedTexts());
	}

	@Test
	public void aTokenWeiboNoLongerHonoursIsDroppedByLoginAndShare() throws Exception {
		// a stored token that has not expired, but that Weibo no longer knows
		SharedPreferences sp = RuntimeEnvironment.getApplication()
				.getSharedPreferences(SinaWeiboLoginActivity2.SP_SINAWEIBO, 0);
		// Weibo has no record of this token, while its stored expiry lies a minute ahead, so the
		// rejection below cannot come from the local expiry time.
		WeiboUtils.updateLocalToken(sp, "revoked", uid, System.currentTimeMillis() + 60000);
		LoginActivity login = launch();
		click(login, R.id.btn_logoSinaweibo);
		assertEquals("新浪微博授权无效，请重新授权", dialogText());
		// The rejection leaves an empty string as the token, so the next tap starts authorisation
		// again.
		assertEquals("", sp.getString(SinaWeiboLoginActivity2.mLocalToken, null));
		click(login, R.id.btn_logoSinaweibo);
		assertStarts(SinaWeiboLoginActivity2.class, nextStarted(login));

		// The token is stored again because the login rejection above emptied it.
		WeiboUtils.updateLocalToken(sp, "revoked", uid, System.currentTimeMillis() + 60000);
		ShareSinaActivity share = start(ShareSinaActivity.class, new Intent());
		type(share, R.id.et_msg, "hello");
		click(share, R.id.btn_share);
		assertTrue(lastToast().startsWith("分享失败"));
		// After the failed post the button is enabled again, so the share can be retried.
		assertTrue(share.findViewById(R.id.btn_share).isEnabled());
		assertEquals("", sp.getString(SinaWeiboLoginActivity2.mLocalToken, null));
		assertTrue(Weibo.getPostedTexts().isEmpty());
	}

	@Test
	public void failedAuthorisationAndFailedRegistrationLeaveNoToken() throws Exception {
		LoginActivity login = launch();
		// A null uid makes authorize call onError, so the screen finishes without storing a token.
		Weibo.setNextUid(null);
		click(login, R.id.btn_logoSinaweibo);
		assertTrue(start(SinaWeiboLoginActivity2.class, nextStarted(login)).isFinishing());
		assertTrue(lastToast().contains("授权失败"));

		Weibo.setNextUid(uid);
		// This uid has no account, so the second tap leads to the registration form.
		RegisteWeiboAddInfoActivity reg = follow(open(login, R.id.btn_logoSinaweibo), RegisteWeiboAddInfoActivity.class);
		SharedPreferences sp = reg.getSharedPreferences(SinaWeiboLoginActivity2.SP_SINAWEIBO, 0);
		// The uid is stored at authorisation, before registration, while the token key is left
		// empty when registration fails below.
		assertEquals(uid, sp.getString("uid", null));
		String phone = newPhone();
		type(reg, R.id.et_mobile, phone);
		// No SMS was requested for this phone, so the code is rejected and the toast shows
		// ErrorMap's message for code -4.
		type(reg, R.id.et_validate_code, "0000");
		click(reg, R.id.btn_registe);
		await(() -> new ErrorMap().get("-4").equals(lastToast()));
		assertEquals("", sp.getString(SinaWeiboLoginActivity2.mLocalToken, null));
		// No server user is created, and the form stays open for another try.
		assertNull(server.user(phone));
		assertFalse(reg.isFinishing());
	}
}
