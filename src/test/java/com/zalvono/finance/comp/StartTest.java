/*
 * Drives the app from a fresh start with Robolectric and checks what each step leaves behind. The
 * first test confirms there is no database yet, logs a new server user in, and then checks three
 * things: the companies in the database, the static LoginConstant.userId, and the screen behind
 * each of the main screen's four tabs and six menu buttons. The second test empties SDCARD before
 * the guide screen runs, so the import fails, the tip says so and nothing further starts. The
 * third test types a wrong password and expects the server's error text in a dialog while the
 * login screen stays open.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalvono.finance.comp.activities.ContrastActivity;
import com.zalvono.finance.comp.activities.ExitActivity;
import com.zalvono.finance.comp.activities.FavoriteListActivity;
import com.zalvono.finance.comp.activities.GuideActivity;
import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.LoginActivity;
import com.zalvono.finance.comp.activities.MoreAppActivity;
import com.zalvono.finance.comp.activities.PayMainActivity;
import com.zalvono.finance.comp.activities.ProductListActivity;
import com.zalvono.finance.comp.activities.SettingPersonActivity;
import com.zalvono.finance.comp.activities.SettingSuggestFeedbackActivity;
import com.zalvono.finance.comp.activities.ShareMainActivity;
import com.zalvono.finance.comp.activities.UpdateDataActivity;
import com.zalvono.finance.comp.beans.dao.impl.CompanyDaoImpl;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.stub.StubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, as the README's start command runs it: the launcher installs the database, a user
 * logs in and the main screen runs its four tabs.
 */
public class StartTest extends AppTest {

	@Test
	public void firstRunInstallsDatabaseAndLoginReachesTheFourTabs() throws Exception {
		// This check runs before loginAs, and it proves no database existed beforehand, so the
		// four companies counted below were written during this test's start.
		assertFalse(DBHelper.checkDataBase());
		StubServer.User user = newUser();
		IndexActivity index = loginAs(user);

		// A new DBHelper on the application context opens the same database file the app uses, so
		// this count is independent of any screen.
		assertEquals(4, new CompanyDaoImpl(new DBHelper(RuntimeEnvironment.getApplication())).findAll().size());
		// Login state lives in the static fields of LoginConstant, so the test reads it there
		// rather than from any screen.
		assertEquals(user.userId, LoginConstant.userId);
		assertTrue(tab(index, "product") instanceof ProductListActivity);
		assertTrue(tab(index, "contrast") instanceof ContrastActivity);
		assertTrue(tab(index, "favorite") instanceof FavoriteListActivity);
		MoreAppActivity more = (MoreAppActivity) tab(index, "more");
		// The shadow WebView records the last URL passed to loadUrl, so this checks that the more
		// tab asked for the page without anything being rendered.
		assertEquals(Constant.URL_MORE_APP, shadowOf((android.webkit.WebView) more.findViewById(R.id.wv)).getLastLoadedUrl());
		// The page address must lie under the test server's base, so the web tab's request stays
		// on that server.
		assertTrue(Constant.URL_MORE_APP.startsWith(server.base()));

		// These two arrays are parallel: buttons[i] must open screens[i], so an entry added to one
		// needs the same index in the other.
		int[] buttons = {R.id.btn_menu_share, R.id.btn_perfectinfo, R.id.btn_menu_update,
				R.id.btn_menu_pay, R.id.btn_feedback, R.id.btn_menu_exit};
		Class<?>[] screens = {ShareMainActivity.class, SettingPersonActivity.class, UpdateDataActivity.class,
				PayMainActivity.class, SettingSuggestFeedbackActivity.class, ExitActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			// isInstance is used because menu gives back the activity that was started, and only
			// its class is checked.
			assertTrue(screens[i].isInstance(menu(index, buttons[i])));
		}
	}

	@Test
	public void firstRunWithoutStorageTellsTheInstallFailed() throws Exception {
		// Removing everything under SDCARD first is what makes the database import fail.
		deleteAll(SDCARD);
		GuideActivity guide = start(GuideActivity.class, null);
		// await keeps polling until the tip shows the failure text, so the tip may be set after
		// start returns.
		await(() -> "数据库导入失败".equals(text(guide, R.id.tv_tip)));
		// No next activity means the guide does not move on after the failure.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordStaysOnTheLoginScreenWithTheServersMessage() throws Exception {
		StubServer.User user = newUser();
		LoginActivity login = launch();
		type(login, R.id.logoAccount, user.phone);
		type(login, R.id.logoPassword, "wrong99");
		click(login, R.id.btn_logo);

		// The expected text is ErrorMap's entry for code -11, so changing that entry changes what
		// this test expects.
		assertEquals(new ErrorMap().get("-11"), dialogText());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
