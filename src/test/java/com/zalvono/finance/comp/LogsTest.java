/*
 * Tests the usage-log pipeline. SysUtils.saveLog writes rows to T_SYSLOG and starts
 * UploadLogService at most once an hour; the service posts the rows to the StubServer, which
 * records each batch as JSON in server.logs, and deletes only the rows that were accepted. A
 * connectivity broadcast restarts the upload once the network is back, and package added and
 * removed broadcasts send their own logs. Robolectric only records service starts and does not run
 * them, so the tests build the service from the recorded Intent and wait for it to stop itself.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zalvono.finance.comp.service.UploadLogService;
import com.zalvono.finance.comp.util.DeviceHelper;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.stub.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Issue 7: the usage logs that the app keeps in T_SYSLOG, their hourly upload to logUpdate.do, the
 * upload when the network comes back, and the install and removal logs.
 */
public class LogsTest extends AppTest {

	/**
	 * Robolectric's application for this test; the helpers take their system services and Intents
	 * from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the upload service as the system would for the started intent; waits till it stops. */
	private void runUpload(Intent started) throws Exception {
		assertEquals(UploadLogService.class.getName(), started.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1, as the first start from the system
		// would.
		UploadLogService service = Robolectric.buildService(UploadLogService.class, started).create().startCommand(0, 1).get();
		// The upload runs on a worker thread; the service calls stopSelf when it is done, and that
		// is the end of the run.
		await(() -> shadowOf(service).isStoppedBySelf());
	}

	private JSONObject lastSent() {
		// The most recent batch that the server received; it fails if none has been sent.
		return server.logs.get(server.logs.size() - 1);
	}

	/** The uploads carry the device id, which the app's log output must not show. */
	private void assertImeiNotLogged() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Checks every captured line, so callers clear ShadowLog first to limit the check to
			// the step under test.
			assertFalse(item.msg, String.valueOf(item.msg).contains(DeviceHelper.getIMEI(app)));
		}
	}

	@Test
	public void loginLogsAreUploadedAndWhatTheServerTookIsDeleted() throws Exception {
		StubServer.User user = newUser();
		loginAs(user);
		// Logging in leaves two rows, typed E then A, and starts exactly one upload.
		assertEquals("EA", logTypes());
		Intent started = shadowOf(app).getNextStartedService();
		assertNull(shadowOf(app).getNextStartedService());

		ShadowLog.clear();
		runUpload(started);
		assertImeiNotLogged();
		// Every row the server accepted is deleted from the table.
		assertEquals("", logTypes());
		JSONObject sent = lastSent();
		JSONArray lc = sent.getJSONArray("LC");
		// Everything is joined into one string so that a single assertEquals shows every mismatch:
		// user id, device id, the two type codes in order, and the user id as the A row's content.
		assertEquals(user.userId + "|" + DeviceHelper.getIMEI(app) + "|EA|" + user.userId,
				sent.getString("UID") + "|" + sent.getString("IE") + "|" + lc.getJSONObject(0).getString("T")
						+ lc.getJSONObject(1).getString("T") + "|" + lc.getJSONObject(1).getString("C"));
	}

	@Test
	public void uploadStartsAtMostHourlyOrWhenTheNetworkReturnsAndRefusedLogsStay() throws Exception {
		loginAs(newUser());
		shadowOf(app).clearStartedServices();
		// Right after login's upload, a new row does not start another upload, because the last
		// upload was less than an hour ago.
		SysUtils.saveLog(app, "Z", "unknown type");
		assertNull(shadowOf(app).getNextStartedService());
		// A last upload exactly one hour ago is enough for the next saved log to start the
		// service.
		SysUtils.setLastUploadLogTime(app, System.currentTimeMillis() - 60 * 60 * 1000);
		SysUtils.saveLog(app, "J", "RF001");
		Intent started = shadowOf(app).getNextStartedService();

		int sent = server.logs.size();
		runUpload(started);
		assertEquals("EAZJ", logTypes());
		// No batch is recorded as accepted, and all four rows stay in the table to be sent again
		// later.
		assertEquals(sent, server.logs.size());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the broadcast starts nothing; with the earlier network put back,
		// the same broadcast starts the upload.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(cm).setActiveNetworkInfo(network);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(UploadLogService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	/**
	 * Delivers a package broadcast to the receivers that the manifest declares for it (Robolectric
	 * registers manifest receivers without their data scheme, so sendBroadcast reaches none).
	 */
	private void deliver(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match; it is made through its no-argument constructor
		// and called on the main thread directly.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void installAndRemovalOfThisPackageAreLogged() throws Exception {
		final int before = server.logs.size();
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + app.getPackageName())));
		// Only two batches are expected, since the other package's install is ignored; the short
		// sleep after the wait gives a wrongly sent third batch time to arrive so the assertion
		// can catch it.
		await(() -> server.logs.size() >= before + 2);
		Thread.sleep(300);
		List<String> logs = new ArrayList<String>();
		for (JSONObject sent : server.logs.subList(before, server.logs.size())) {
			JSONObject log = sent.getJSONArray("LC").getJSONObject(0);
			// Each entry becomes its type code plus whether its content is the device id, for
			// example "Ltrue".
			logs.add(log.getString("T") + log.getString("C").equals(DeviceHelper.getIMEI(app)));
		}
		// The two sends run on their own threads and may arrive in either order, so the entries
		// are sorted before comparing.
		Collections.sort(logs);
		assertEquals("[Ltrue, Mtrue]", logs.toString());
		assertImeiNotLogged();
	}
}
