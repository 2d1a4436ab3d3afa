/*
 * Covers the contrast tab end to end: filling the three compare slots from the product picker, the
 * paid-only compare that saves a CompareHistory row and opens the detail table, and paging the
 * history list by year and month. It also covers sharing the detail as a PNG by MMS. The slots,
 * age and sex live in static fields of CompareListUtils, so they are reset before each test. Slots
 * are filled through pick, which runs the selection activity and feeds its result back to
 * ContrastActivity by hand, and history rows are written straight into the database through the
 * ORMLite DAO.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.zalvono.finance.comp.activities.CalculateFeeActivity;
import com.zalvono.finance.comp.activities.ContrastActivity;
import com.zalvono.finance.comp.activities.ContrastDetailActivity;
import com.zalvono.finance.comp.activities.ContrastSelectProdcutActivity;
import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.PayMainActivity;
import com.zalvono.finance.comp.activities.SpecialFeeActivity;
import com.zalvono.finance.comp.beans.CompareHistory;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.util.CompareListUtils;
import com.zalvono.finance.comp.util.Constant;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.view.IndexView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The contrast tab: choosing products, the compare table, the history, sharing the picture. */
public class CompareTest extends AppTest {

	/**
	 * Index i holds the layout that opens the picker for slot i, and that index is the one the
	 * picker's Intent carries.
	 */
	private static final int[] SLOTS = { R.id.ll_product1, R.id.ll_product2, R.id.ll_product3 };

	@Before
	public void emptySlots() {
		// The slots are static and survive from one test to the next, so without this a product
		// from an earlier test would already fill a slot.
		CompareListUtils.product1 = CompareListUtils.product2 = CompareListUtils.product3 = null;
		CompareListUtils.age = 30;
		CompareListUtils.sex = true;
		// The share test asserts that the picture is absent after a refused share, which only
		// means something if no earlier test left the file.
		new File(Constant.GEN_PIC_PATH).delete();
	}

	private ContrastActivity contrast(boolean paid) throws Exception {
		return (ContrastActivity) tab(loginAs(newUser("RF", paid)), "contrast");
	}

	/** Opens a single-choice picker, taps item {@code which}; gives the item it showed checked. */
	private static int choose(Activity act, int button, int which) {
		// The picker is the newest AlertDialog, read straight after the click, so the click must
		// open it synchronously.
		click(act, button);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Read before the tap, so the result is the item that was pre-checked when the picker
		// opened, not the one just chosen.
		int checked = d.getListView().getCheckedItemPosition();
		shadowOf(d).clickOnItem(which);
		return checked;
	}

	/** An empty slot → the selection screen: company, type (both pickers reopened), 添加. */
	private static void pick(ContrastActivity c, int slot, int company, int type) {
		click(c, SLOTS[slot]);
		// Looks at the for-result queue and the plain started queue, which both hold the same
		// request; reading both drains the picker's Intent, so a later nextStarted on the contrast
		// screen sees the compare or pay screen instead.
		Intent req = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(req, shadowOf(c).getNextStartedActivity());
		assertEquals(slot, req.getIntExtra(ContrastActivity.CHOOSE_INDEX_KEY, -1));
		ContrastSelectProdcutActivity sel = start(ContrastSelectProdcutActivity.class, req);
		choose(sel, R.id.btn_choose_company, company);
		choose(sel, R.id.btn_choose_type, type);
		// the pickers pre-select what their buttons show
		assertEquals(company, choose(sel, R.id.btn_choose_company, company));
		assertEquals(type, choose(sel, R.id.btn_choose_type, type));
		click(sel, R.id.btn_add);
		// ShadowActivity does not deliver results between activities on its own, so the selection
		// screen's code and data are handed to the contrast screen here.
		shadowOf(c).receiveResult(req, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
	}

	private static <T> Dao<T, ?> dao(Class<T> cls) throws Exception {
		return new DBHelper(RuntimeEnvironment.getApplication()).getDao(cls);
	}

	private static ExpandableListView table(ContrastDetailActivity d) {
		// The detail screen puts its table in as the first child of ll_content.
		return (ExpandableListView) ((LinearLayout) d.findViewById(R.id.ll_content)).getChildAt(0);
	}

	/** The table's cell (tv_cell1..3) of the row {@code group}, as the list draws it. */
	private static TextView cell(ExpandableListView t, int group, int cellId) {
		// Asks the adapter for child 0 of the group directly, so a cell can be read even when the
		// list has not laid that row out.
		return (TextView) t.getExpandableListAdapter().getChildView(group, 0, true, null, t).findViewById(cellId);
	}

	@Test
	public void chooseFillsSlotsRefusesTheSameProductTwiceRemovesAndSetsAgeAndSex() throws Exception {
		ContrastActivity c = contrast(false);
		pick(c, 0, 2, 5);
		assertEquals("JH002", CompareListUtils.product1.getProductCode());
		assertEquals("嘉禾百万医疗", text(c, R.id.tv_product_name1));
		assertEquals("嘉禾人寿保险股份有限公司", text(c, R.id.tv_com_name1));

		// Picking the same company and type again gives the same product, which is refused: the
		// second slot stays null and its name view stays hidden.
		pick(c, 1, 2, 5);
		assertEquals("此产品已经添加", lastToast());
		assertNull(CompareListUtils.product2);
		assertEquals(View.INVISIBLE, c.findViewById(R.id.tv_product_name2).getVisibility());

		click(c, R.id.btn_remove1);
		assertEquals(c.getString(R.string.alert_remove_msg), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertNull(CompareListUtils.product1);
		assertEquals(View.INVISIBLE, c.findViewById(R.id.tv_product_name1).getVisibility());

		// The age picker's positions are age minus one: the default age 30 shows position 29
		// checked, and tapping position 39 sets 40.
		assertEquals(29, choose(c, R.id.btn_age_select, 39));
		assertEquals("40岁", text(c, R.id.btn_age_select));
		assertEquals(40, CompareListUtils.age);
		View sex = c.findViewById(R.id.vsex);
		long t = SystemClock.uptimeMillis();
		// A down and up near the right edge of the sex switch flip it from true to false;
		// uptimeMillis is used so the event times match the clock Robolectric runs.
		sex.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sex.getWidth() - 2, 2, 0));
		sex.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, sex.getWidth() - 2, 2, 0));
		idle();
		assertFalse(CompareListUtils.sex);
	}

	@Test
	public void compareSendsATrialUserToPay() throws Exception {
		ContrastActivity c = contrast(false);
		pick(c, 0, 0, 1);
		pick(c, 1, 2, 5);
		click(c, R.id.btn_compare);
		assertEquals("您的试用期已到，请付费...", lastToast());
		assertStarts(PayMainActivity.class, nextStarted(c));
		// An unpaid user is stopped before anything is saved: no history row exists.
		assertEquals(0, dao(CompareHistory.class).countOf());
	}

	@Test
	public void compareSavesTheHistoryAndShowsTheTable() throws Exception {
		ContrastActivity c = contrast(true);
		pick(c, 0, 0, 1);
		click(c, R.id.btn_compare);
		// With one product, compare only shows a toast and starts nothing.
		assertEquals("至少需要选择2个产品", lastToast());
		assertNull(shadowOf(c).getNextStartedActivity());

		// Slot 2 is filled while slot 1 stays empty, so the saved lists skip the gap: slots 0 and
		// 2 give "RF001,JH002".
		pick(c, 2, 2, 5);
		click(c, R.id.btn_compare);
		Intent next = nextStarted(c);
		CompareHistory h = dao(CompareHistory.class).queryForAll().get(0);
		assertEquals("RF001,JH002", h.getProductCodes());
		assertEquals("瑞丰安康重疾,嘉禾百万医疗", h.getProductNames());
		assertEquals("瑞丰人寿保险股份有限公司,嘉禾人寿保险股份有限公司", h.getProductCompanies());
		// 30 and true come from the values that emptySlots reset, and sex true is stored as 1.
		assertEquals(30, h.getAge());
		assertEquals(1, h.getSex());
		// The creation date is the day's date in the same dotted form that march writes.
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), h.getCreateDate());
		boolean logged = false;
		for (SysLog log : dao(SysLog.class).queryForAll()) {
			logged |= "H".equals(log.getTypeCode()) && "RF001,JH002".equals(log.getLogContent());
		}
		assertTrue(logged);

		ContrastDetailActivity d = start(ContrastDetailActivity.class, next);
		assertEquals("瑞丰安康重疾", text(d, R.id.tv_product_name_A));
		assertEquals("嘉禾人寿保险股份有限公司", text(d, R.id.tv_company_B));
		assertEquals(View.GONE, d.findViewById(R.id.ll_product3).getVisibility());
		ExpandableListView t = table(d);
		// One group per compared attribute, 13 in all; the index strip is divided into the same
		// number of bands.
		assertEquals(13, t.getExpandableListAdapter().getGroupCount());
		assertEquals("瑞丰人寿保险股份有限公司", cell(t, 0, R.id.tv_cell1).getText().toString());
		assertEquals("男、女", cell(t, 2, R.id.tv_cell1).getText().toString());
		assertEquals("28天~60周岁", cell(t, 3, R.id.tv_cell1).getText().toString());
		// With only two products, the third column is hidden on every row, as is the third product
		// header.
		assertEquals(View.GONE, cell(t, 0, R.id.tv_cell3).getVisibility());

		// The trigger toggles all groups: group 5 starts expanded, the first click collapses it
		// and the second click expands it again.
		click(d, R.id.btn_trriger);
		assertFalse(t.isGroupExpanded(5));
		click(d, R.id.btn_trriger);
		assertTrue(t.isGroupExpanded(5));

		// a finger pressed on the index strip's band 5 and dragged down to band 8
		IndexView index = (IndexView) d.findViewById(R.id.indexView);
		int[] at = new int[2];
		index.getLocationInWindow(at);
		// Each band is one thirteenth of the strip's height; the y values 5.5 and 8.5 bands down
		// are the middles of bands 5 and 8.
		float band = index.getHeight() / 13f;
		long now = SystemClock.uptimeMillis();
		d.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + band * 5.5f, 0));
		d.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, at[0] + 2, at[1] + band * 8.5f, 0));
		idle();
		// Dragging to band 8 scrolls the table so that group 8 is at the top.
		assertEquals(8, ExpandableListView.getPackedPositionGroup(t.getExpandableListPosition(t.getFirstVisiblePosition())));

		// 保费 of the amountToFee product opens the calculator, JH002's 保额 "formula_m" the special rates
		assertTrue(cell(t, 7, R.id.tv_cell1).performClick());
		Intent calc = nextStarted(d);
		assertStarts(CalculateFeeActivity.class, calc);
		assertTrue(calc.getBooleanExtra("T_COMPARE_RESULT", false));
		assertEquals("RF001", ((Product) calc.getSerializableExtra("t_product")).getProductCode());
		TextView special = cell(t, 6, R.id.tv_cell2);
		assertEquals("点击查看", special.getText().toString());
		assertTrue(special.performClick());
		Intent sp = nextStarted(d);
		assertStarts(SpecialFeeActivity.class, sp);
		assertEquals("JH002", sp.getStringExtra("product_code"));
	}

	/** Last year's March: twelve comparisons, the 10th to the 21st, three products on odd days. */
	private static String march(Dao<CompareHistory, ?> dao) throws Exception {
		// Last year is used so the history's year picker lists it at position 1, as chosen in the
		// tests below.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
		for (int day = 10; day < 22; day++) {
			// Odd days (11, 13, …, 21) get three products, so the newest row, the 21st, has a
			// third product.
			saved(dao, year + ".03." + day, day % 2 == 1);
		}
		return year;
	}

	/** A comparison as the compare button saves it, on a chosen day. */
	private static void saved(Dao<CompareHistory, ?> dao, String date, boolean three) throws Exception {
		CompareHistory h = new CompareHistory();
		h.setProductCodes(three ? "RF001,JH002,DR004" : "RF001,JH002");
		h.setProductNames(three ? "瑞丰安康重疾,嘉禾百万医疗,德润综合意外" : "瑞丰安康重疾,嘉禾百万医疗");
		h.setProductCompanies(three ? "瑞丰人寿,嘉禾人寿,德润人寿" : "瑞丰人寿,嘉禾人寿");
		h.setCreateDate(date);
		dao.create(h);
	}

	private static void fling(ListView lv) {
		AbsListView.OnScrollListener l = shadowOf(lv).getOnScrollListener();
		// Reports the last item as visible, with 1 visible out of the whole count, so the list
		// looks scrolled to its end.
		l.onScroll(lv, lv.getCount() - 1, 1, lv.getCount());
		// Ending the scroll with a fling is what makes the history load its next page.
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		idle();
	}

	private static String row(ListView lv, int position, View reused, int id) {
		// Passing a previously drawn view lets a test check that the adapter clears fields when it
		// reuses a view.
		View v = lv.getAdapter().getView(position, reused, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void historyPagesAMonthNewestFirstAndReopensAComparison() throws Exception {
		IndexActivity index = loginAs(newUser());
		Dao<CompareHistory, ?> dao = dao(CompareHistory.class);
		String year = march(dao);
		ContrastActivity c = (ContrastActivity) tab(index, "contrast");
		click(c, R.id.tab_history);
		ListView lv = (ListView) c.findViewById(R.id.lv_history);
		// The history shows nothing until both a year and a month are picked.
		assertEquals(0, lv.getCount());

		choose(c, R.id.btn_year_select, 1);
		choose(c, R.id.btn_month_select, 2);
		// Year position 1 and month position 2 select last year's March; only the first page of 10
		// of its 12 rows is loaded, newest first.
		assertEquals(10, lv.getCount());
		assertEquals(year + ".03.21", row(lv, 0, null, R.id.tv_date));
		assertEquals("德润综合意外", row(lv, 0, null, R.id.tv_product_name_C));
		fling(lv);
		// The second page brings the remaining 2 rows, ending with the oldest, the 10th.
		assertEquals(12, lv.getCount());
		assertEquals(year + ".03.10", row(lv, 11, null, R.id.tv_date));

		lv.performItemClick(null, 0, 0);
		ContrastDetailActivity d = start(ContrastDetailActivity.class, nextStarted(c));
		assertEquals("德润综合意外", text(d, R.id.tv_product_name_C));
		// Reopening a comparison from the history writes no new row: there are still the 12 that
		// march saved.
		assertEquals(12, dao.countOf());
		// DR004 has no rate: its premium cell says so
		assertTrue(cell(table(d), 7, R.id.tv_cell3).performClick());
		assertEquals("该产品没有费率", lastToast());
		assertEquals("无", cell(table(d), 6, R.id.tv_cell3).getText().toString());
	}

	@Test
	public void historyLeavesNoStaleRowsColumnsOrPaging() throws Exception {
		IndexActivity index = loginAs(newUser());
		Dao<CompareHistory, ?> dao = dao(CompareHistory.class);
		String year = march(dao);
		for (int day = 1; day <= 25; day++) {
			saved(dao, String.format("%s.05.%02d", year, day), true);
		}
		ContrastActivity c = (ContrastActivity) tab(index, "contrast");
		click(c, R.id.tab_history);
		ListView lv = (ListView) c.findViewById(R.id.lv_history);
		choose(c, R.id.btn_year_select, 1);
		choose(c, R.id.btn_month_select, 2);
		fling(lv);
		assertEquals(12, lv.getCount());
		// a two-product row drawn on the view of a three-product row
		View three = lv.getAdapter().getView(0, null, lv);
		// Row 0, the 21st, has three products and row 1, the 20th, has two; drawing row 1 on row
		// 0's view must blank the third product's name and company.
		assertEquals("", row(lv, 1, three, R.id.tv_product_name_C));
		assertEquals("", row(lv, 1, three, R.id.tv_company_C));

		// Month position 3 has no rows, so the list empties instead of keeping March's rows.
		choose(c, R.id.btn_month_select, 3);
		assertEquals(0, lv.getCount());

		choose(c, R.id.btn_month_select, 4);
		// Position 4 holds the 25 May rows, loaded 10 at a time: 10, then 20, then the last 5 for
		// 25.
		assertEquals(10, lv.getCount());
		fling(lv);
		assertEquals(20, lv.getCount());
		fling(lv);
		assertEquals(25, lv.getCount());
	}

	@Test
	public void sharesThePictureByMmsOnlyWithASim() throws Exception {
		ContrastActivity c = contrast(true);
		pick(c, 0, 0, 1);
		pick(c, 1, 2, 5);
		click(c, R.id.btn_compare);
		ContrastDetailActivity d = start(ContrastDetailActivity.class, nextStarted(c));
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The SIM state is set on the shadow of the same TelephonyManager that the app asks.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		click(d, R.id.btn_pic_share);
		assertEquals("没有sim卡，彩信无法转发", lastToast());
		assertNull(shadowOf(d).getNextStartedActivity());
		// The refusal comes before the picture is rendered: no file is written.
		assertFalse(new File(Constant.GEN_PIC_PATH).exists());

		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		click(d, R.id.btn_pic_share);
		Intent mms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		assertEquals("com.android.mms.ui.ComposeMessageActivity", mms.getComponent().getClassName());
		assertEquals("image/png", mms.getType());
		assertEquals("对比结果", mms.getStringExtra("subject"));
		assertEquals("您的对比结果", mms.getStringExtra("sms_body"));
		// The MMS attaches the picture by the app's fixed URL constant, and the file is read back
		// from the path constant.
		assertEquals(Uri.parse(Constant.GEN_PIC_URL), mms.getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] png = Files.readAllBytes(new File(Constant.GEN_PIC_PATH).toPath());
		// Bytes 1 to 3 of any PNG file's signature are the ASCII letters "PNG".
		assertEquals("PNG", new String(png, 1, 3, "ASCII"));
		// the screen as it shows
		assertEquals(d.getWindow().getDecorView().getWidth(), BitmapFactory.decodeFile(Constant.GEN_PIC_PATH).getWidth());
	}
}
