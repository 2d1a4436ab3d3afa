/*
 * Tests the product-data update end to end. After login, the update screen shows a count per
 * company; ticking one and pressing update downloads, unpacks and imports its data, and the
 * product tab's list then changes. Other tests cover destroying the page while its download
 * threads are running, the toast shown when no ticked company has updates, the messages for
 * "nothing newer" and for a missing download file, and InsertDataUtil.save called directly on
 * files written here. The helpers product and writeProducts write product.txt as an AES-encrypted
 * JSON array, so save reads it like downloaded data, while company and names read cells back
 * through the grid adapters.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.ProductListActivity;
import com.zalvono.finance.comp.activities.UpdateDataActivity;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.ErrorMap;
import com.zalvono.finance.comp.util.InsertDataUtil;
import com.zalvono.finance.update.download.DownLoadTool;
import com.zalvono.finance.vview.VProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The data update: the login's per-company counts, UpdateDataActivity's update against the
 * stand-in (download, unpack, import), and the import's rules.
 */
public class UpdateTest extends AppTest {

	@Test
	public void updateFromTheMenuBringsNewAndChangedProductsIntoTheList() throws Exception {
		IndexActivity index = loginAs(newUser());
		ProductListActivity list = (ProductListActivity) tab(index, "product");
		// The list is read before the update, so the later contains checks show that the new
		// product came from this update.
		assertFalse(names(list).contains("瑞丰畅行意外"));
		UpdateDataActivity update = menu(index, R.id.btn_menu_update);

		View rf = company(update, "瑞丰人寿");
		// The count for company RF is 2, matching what the update brings below: one product that
		// was not there and one whose name changes.
		assertEquals("2", ((TextView) rf.findViewById(R.id.tv_msg)).getText().toString());
		rf.findViewById(R.id.cb_select).performClick();
		click(update, R.id.btn_update);

		// The update completes asynchronously, so the test waits for the completion dialog before
		// reading the list again.
		await(() -> "数据已更新".equals(dialogText()));
		List<String> names = names(list);
		assertTrue(names.contains("瑞丰畅行意外"));
		assertTrue(names.contains("瑞丰金色年华2014版"));
		// The old name is gone while the new one is present, so the changed product replaced its
		// row instead of adding another.
		assertFalse(names.contains("瑞丰金色年华"));
		// company() builds a fresh cell from the adapter, so this sees the adapter's current data
		// rather than the cell clicked earlier.
		assertEquals(View.INVISIBLE, company(update, "瑞丰人寿").findViewById(R.id.tv_msg).getVisibility());
		assertTrue(logTypes().contains("D"));
	}

	@Test
	public void leavingThePageStopsItsDownload() throws Exception {
		IndexActivity index = loginAs(newUser());
		ProductListActivity list = (ProductListActivity) tab(index, "product");
		// The page is built with its own ActivityController instead of through menu, so the test
		// controls when it is destroyed; its intent comes from popup on the update button.
		ActivityController<UpdateDataActivity> page = Robolectric.buildActivity(UpdateDataActivity.class,
				popup(index, R.id.btn_menu_update)).setup();
		company(page.get(), "瑞丰人寿").findViewById(R.id.cb_select).performClick();
		click(page.get(), R.id.btn_update);
		// The progress dialog shows the download has begun before the tool's threads are looked
		// up.
		await(() -> ShadowDialog.getLatestDialog() instanceof VProgressDialog);
		// every section finishes before the main looper handles their messages: the page goes first
		DownLoadTool tool = ReflectionHelpers.getField(page.get(), "updateDownLoad");
		// Polls every 10 ms, at most 1500 times (about 15 s), until the tool's thread list exists
		// and holds at least 5 section threads.
		for (int i = 0; i < 1500 && (tool.getThreadList() == null || tool.getThreadList().size() < 5); i++) {
			Thread.sleep(10);
		}
		// Joining every section thread ensures all their work has finished, while the messages
		// they posted to the main looper are still unprocessed.
		for (Thread section : tool.getThreadList()) {
			section.join();
		}
		// Destroying before idle is the order under test: the queued messages run only after the
		// page is gone, and the list must then stay unchanged.
		page.destroy();
		idle();
		assertFalse(names(list).contains("瑞丰畅行意外"));
	}

	@Test
	public void onlyTickedCompaniesWithUpdatesAreSent() throws Exception {
		UpdateDataActivity update = menu(loginAs(newUser()), R.id.btn_menu_update);
		View dr = company(update, "德润人寿");
		// A hidden count marks a company with no updates, which the two clicks below rely on.
		assertEquals(View.INVISIBLE, dr.findViewById(R.id.tv_msg).getVisibility());

		// First nothing is ticked, then only a company without updates is ticked, and both clicks
		// give the same toast.
		click(update, R.id.btn_update);
		assertEquals("请选择有更新数据的公司", lastToast());
		dr.findViewById(R.id.cb_select).performClick();
		click(update, R.id.btn_update);
		assertEquals("请选择有更新数据的公司", lastToast());
	}

	@Test
	public void nothingNewerOnTheServerAndAFailedDownloadGiveTheCodesMessages() throws Exception {
		IndexActivity index = loginAs(newUser());
		// the device already holds version 2 of company RF
		new DBHelper(index).getWritableDatabase().execSQL("UPDATE t_product SET version = 2 WHERE owner_com = 'RF'");
		final UpdateDataActivity update = menu(index, R.id.btn_menu_update);
		company(update, "瑞丰人寿").findViewById(R.id.cb_select).performClick();
		click(update, R.id.btn_update);
		awaitToast(new ErrorMap().get("11"));

		// A DownLoadTool is built directly, with the screen passed twice, against a path the
		// server does not serve; the toast is checked right after startDownLoad with no await, so
		// the failure is reported before the call returns.
		new DownLoadTool(update, server.url("/comp/download/gone.zip"), update, null).startDownLoad();
		assertEquals("无法获取下载文件，请联系客服人员", lastToast());
	}

	@Test
	public void importInsertsNewUpdatesNotOlderSkipsOlderAndMissingFilesAndRollsBackOnFailure() throws Exception {
		// The app is launched before the DAO and InsertDataUtil are used on the application
		// context.
		launch();
		Context app = RuntimeEnvironment.getApplication();
		ProductDaoImpl dao = new ProductDaoImpl(new DBHelper(app));
		File dir = new File(SDCARD, "update");
		dir.mkdirs();

		// only product.txt: paymode, tag, clause, ddl and dml files are missing
		writeProducts(dir, product("RF009", "瑞丰新品", 1), product("RF001", "瑞丰安康新名", 1), product("RF002", "瑞丰旧版", 0));
		// save returns true even though every file besides product.txt is absent.
		assertTrue(new InsertDataUtil(app).save(dir + "/"));
		assertEquals("瑞丰新品", dao.findProductByProductCode("RF009").getProductAbbName());
		assertEquals("瑞丰安康新名", dao.findProductByProductCode("RF001").getProductAbbName());
		assertEquals("瑞丰金色年华", dao.findProductByProductCode("RF002").getProductAbbName());

		// a failing statement in ddl.txt rolls back the products imported before it
		writeProducts(dir, product("RF010", "瑞丰另一新品", 1));
		// The DDL file uses the same encrypted form as product.txt and holds a JSON array of
		// objects with a sql key; its statement alters a table that does not exist, so it fails.
		Files.write(new File(dir, InsertDataUtil.FILE_DDL).toPath(), AES.getInstance()
				.encrypt("[{\"sql\":\"ALTER TABLE t_missing ADD COLUMN c\"}]".getBytes("UTF-8")).getBytes("UTF-8"));
		// save reports false, and RF010 from the product file of the same call is not kept.
		assertFalse(new InsertDataUtil(app).save(dir + "/"));
		assertNull(dao.findProductByProductCode("RF010"));
	}

	// ---- helpers ----

	static JSONObject product(String code, String name, int version) throws Exception {
		// Builds one product the way the import reads it: both names are AES-encrypted strings,
		// while the code, version and times are plain. ownerCom is always RF, and each listed
		// field is set to "1".
		AES aes = AES.getInstance();
		JSONObject p = new JSONObject().put("productCode", code).put("productName", aes.encrypt(name.getBytes("UTF-8")))
				.put("productAbbName", aes.encrypt(name.getBytes("UTF-8"))).put("ownerCom", "RF").put("version", version)
				.put("createTime", "2014-06-01 00:00:00").put("lastModifyTime", "");
		for (String key : new String[] { "salesStatus", "productTypeCode", "liability", "productCharacter",
				"productCase", "baseNum", "otherLiability", "main" }) {
			p.put(key, "1");
		}
		return p;
	}

	static void writeProducts(File dir, JSONObject... products) throws Exception {
		JSONArray arr = new JSONArray();
		for (JSONObject p : products) {
			arr.put(p);
		}
		// Each call overwrites product.txt with only the given products, so a later save sees
		// nothing from earlier calls.
		Files.write(new File(dir, InsertDataUtil.FILE_PRODUCT).toPath(),
				AES.getInstance().encrypt(arr.toString().getBytes("UTF-8")).getBytes("UTF-8"));
	}

	/** The grid cell of a company (its name's first four characters). */
	static View company(UpdateDataActivity update, String name) {
		// Matches the checkbox text exactly, so name must be the label as shown; an unknown name
		// fails the test with that name as the message.
		GridView gv = (GridView) update.findViewById(R.id.gv_productsUpdate);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			View v = gv.getAdapter().getView(i, null, gv);
			if (((TextView) v.findViewById(R.id.cb_select)).getText().toString().equals(name)) {
				return v;
			}
		}
		throw new AssertionError(name);
	}

	/** The short names the product list shows. */
	static List<String> names(ProductListActivity list) {
		// Builds each cell from the adapter in order, so the list covers the adapter's data even
		// for cells that are not laid out on screen.
		GridView gv = (GridView) list.findViewById(R.id.gv_products);
		ListAdapter a = gv.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			names.add(((TextView) a.getView(i, null, gv).findViewById(R.id.tv_product_name)).getText().toString());
		}
		return names;
	}
}
