/*
 * Sets up the simulated device for the app's end-to-end tests and gives them the user's moves as
 * helpers. Before each test it points external storage at a per-process temp directory and clears
 * it. Users are created on the StubServer, and the login and launch helpers then drive the app
 * from the guide screen through login to IndexActivity. Most helpers click a view, wait for the
 * Intent or toast that results, and then build the next activity from it. Every wait runs through
 * await, which keeps draining the main looper while the app's worker threads run.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvono.finance.comp.activities.GuideActivity;
import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.LoginActivity;
import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.beans.dao.impl.SysLogDaoImpl;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The device for the tests: its external storage, the server's stand-in on a local port, and the
 * steps a user takes from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Typed into the login form as plain text; newUser registers its AES-encrypted bytes on the
	 * server, so the app's login must encrypt the same way to match.
	 */
	protected static final String PASSWORD = "abc123";
	/**
	 * Bumped by newPhone so that two numbers drawn within the same microsecond still differ.
	 */
	protected static int phones = 0;
	protected StubServer server;

	/** This run's external storage (one per test process, so that runs side by side don't meet). */
	protected static final File SDCARD = new File(System.getProperty("java.io.tmpdir"),
			"sdcard-" + System.nanoTime());

	/**
	 * Runs before every test, so each test starts with no files under the zalvono folder that an
	 * earlier test wrote to this process's external storage.
	 */
	@Before
	public void setUpDevice() {
		server = StubServer.get();
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		deleteAll(new File(SDCARD, "zalvono"));
		SDCARD.mkdirs();
		// the code's own "/sdcard/zalvono/" paths (updates, the compare picture)
		new File("/sdcard/zalvono").mkdirs();
	}

	/**
	 * Depth-first: children are removed before their directory, because a non-empty directory
	 * cannot be deleted. listFiles gives null for a plain file or a missing path, so these just
	 * fall through to delete, which does nothing when the path is absent.
	 */
	static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	/** 一个新手机号（每个测试进程内唯一） */
	protected static String newPhone() {
		phones++;
		// Worked example: nanoTime/1000 = 123456789012 and phones = 1 give 123456789013 %
		// 100000000 = 56789013, so the number is "13956789013": always 11 digits, zero-padded by
		// %08d.
		return String.format("139%08d", (System.nanoTime() / 1000 + phones) % 100000000);
	}

	protected StubServer.User newUser() {
		return newUser("RF", false);
	}

	/** A new user of the company, marked paid on the stand-in (the test's own call) when asked. */
	protected StubServer.User newUser(String company, boolean paid) {
		// The server keeps the encrypted password that the app sends, not the plain one.
		StubServer.User u = server.addUser(newPhone(), AES.getInstance().encrypt(PASSWORD.getBytes()), company);
		if (paid) {
			server.markPaid(u.userId);
		}
		return u;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The code's send-code lock lasts 3 minutes and app statics outlive a test: let it pass. */
	protected static void waitOutResendLock() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
	}

	/** Waits for the app's worker threads, running the main looper meanwhile. */
	public static void await(Callable<Boolean> done) throws Exception {
		// 15-second deadline from the first check; the looper is idled before every check so that
		// callbacks the worker threads posted get run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			// Fails only after at least one more check past the deadline, so a condition that is
			// already true never times out.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The next activity that {@code from} starts, waited for. */
	public static Intent nextStarted(final Activity from) throws Exception {
		// A one-element array, because the anonymous Callable can only capture final locals.
		final Intent[] next = new Intent[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The launcher: installs the database on first run, then the login screen. */
	protected LoginActivity launch() throws Exception {
		// GuideActivity is never used again; it matters only for its side effects and for the
		// Intent it starts.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Intent login = nextStarted(guide);
		// The guide screen must have installed the database by the time it hands over to login;
		// the tests that follow read and write it directly.
		assertTrue(DBHelper.checkDataBase());
		return start(LoginActivity.class, login);
	}

	protected static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	protected Intent typeLogin(LoginActivity login, String phone, String password) throws Exception {
		type(login, R.id.logoAccount, phone);
		type(login, R.id.logoPassword, password);
		// The click starts login on a worker thread, so the next activity is waited for, not read
		// straight away.
		login.findViewById(R.id.btn_logo).performClick();
		return nextStarted(login);
	}

	/** Logs in from the form with "auto login" ticked. */
	protected IndexActivity loginRemembered(StubServer.User user) throws Exception {
		LoginActivity login = launch();
		((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
		return start(IndexActivity.class, typeLogin(login, user.phone, PASSWORD));
	}

	/** From the launcher to the main screen, as a registered user. */
	protected IndexActivity loginAs(StubServer.User user) throws Exception {
		LoginActivity login = launch();
		Intent index = typeLogin(login, user.phone, PASSWORD);
		return start(IndexActivity.class, index);
	}

	/**
	 * Runs a tab's activity as the host does when the tab is chosen (Robolectric's TabHost keeps
	 * the specs without starting their activities).
	 */
	protected static Activity tab(IndexActivity index, String tag) {
		Intent intent = shadowOf(shadowOf(index.tab_host).getSpecByTag(tag)).getContentAsIntent();
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			// An unknown class is turned into an AssertionError, so the test fails rather than
			// throwing a checked exception.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The main screen's menu button, then a button of its popup: the screen that opens. */
	protected static Intent popup(IndexActivity index, int id) throws Exception {
		// Clears whatever settings dialog IndexActivity holds statically, since statics outlive
		// the activity of an earlier test.
		IndexActivity.closeSettingDialog();
		// A bare ACTION_DOWN at (10,10) is enough to open the popup; no UP event is sent.
		index.findViewById(R.id.tv_menu_trriger).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// performClick returns true only if the button has a click listener, so this also proves
		// that the popup contains that button.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id).performClick());
		return nextStarted(index);
	}

	/** The popup's button: runs the screen it opens. */
	protected static <T extends Activity> T menu(IndexActivity index, int id) throws Exception {
		return run(popup(index, id));
	}

	/** Clicks a button and runs the screen it opens. */
	protected static <T extends Activity> T open(Activity from, int id) throws Exception {
		// Runs whatever class the Intent names, so callers choose T by what they assign the result
		// to; a wrong guess fails with a ClassCastException.
		click(from, id);
		return run(nextStarted(from));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T run(Intent intent) {
		return (T) start(activityClass(intent), intent);
	}

	/** The next screen that {@code from} starts, checked to be {@code cls}, run. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		// Unlike open, this checks the target class before building it, so a wrong screen fails as
		// an assertion.
		Intent next = nextStarted(from);
		assertStarts(cls, next);
		return start(cls, next);
	}

	protected static void assertStarts(Class<?> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		// Fails the test if the view has no click listener, which would otherwise be a silent
		// no-op.
		assertTrue(v.performClick());
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** The text of the newest toast (ViewHelper.showToast's TextView). */
	protected static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The toast that a click gives, waited for. */
	protected static String clickToast(Activity act, int id) throws Exception {
		// The count is taken before the click, so a toast from an earlier step cannot satisfy the
		// wait.
		final int before = ShadowToast.shownToastCount();
		click(act, id);
		await(() -> ShadowToast.shownToastCount() > before);
		return lastToast();
	}

	protected static void awaitToast(String text) throws Exception {
		// Waits until the newest toast has this exact text; older toasts with the same text do not
		// count, because only the latest is read.
		await(() -> ShadowToast.getLatestToast() != null && text.equals(lastToast()));
	}

	/** The type codes of the usage log's rows (T_SYSLOG), oldest first. */
	protected static String logTypes() {
		StringBuilder s = new StringBuilder();
		// Reads the rows through the app's own DAO on a fresh DBHelper, so what the app committed
		// is seen; for example, two rows typed E then A give "EA".
		for (SysLog log : new SysLogDaoImpl(new DBHelper(RuntimeEnvironment.getApplication())).findAll()) {
			s.append(log.getTypeCode());
		}
		return s.toString();
	}

	/** The text of the newest VDialog (its "tips" view), waited for. */
	protected static String dialogText() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The view's presence is checked as well, because a dialog without the tips view
				// would otherwise cast a null.
				return ShadowDialog.getLatestDialog() != null
						&& ShadowDialog.getLatestDialog().findViewById(R.id.tips) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips)).getText().toString();
	}
}
