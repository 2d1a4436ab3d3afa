/*
 * Drives the product tab with Robolectric against the shipped database: each test logs a user in,
 * works the grid, search box, detail, sample, clause, favourites, compare and calculator screens
 * as a user would, then checks the views and the rows the app writes. The helpers at the top fall
 * into two groups. One group reads the database directly (sql, hits, product) or reads the grid's
 * adapter (codes). The other replays gestures (select, tapItem, tapCalculate, touch) and runs
 * idle() afterwards, so that posted callbacks finish before an assertion. The compare slots in
 * CompareListUtils are static and shared by every test, so each test starts with them emptied.
 */
package com.zalvono.finance.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvono.finance.comp.activities.CalculateFeeActivity;
import com.zalvono.finance.comp.activities.FavoriteListActivity;
import com.zalvono.finance.comp.activities.IndexActivity;
import com.zalvono.finance.comp.activities.PayMainActivity;
import com.zalvono.finance.comp.activities.ProductDetailActivity;
import com.zalvono.finance.comp.activities.ProductListActivity;
import com.zalvono.finance.comp.activities.ProductProvisionActivity;
import com.zalvono.finance.comp.activities.ProductSampleActivity;
import com.zalvono.finance.comp.activities.SpecialFeeActivity;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Favorites;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.impl.FavoritesDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.PayModeDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.util.CompareListUtils;
import com.zalvono.finance.comp.util.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The product tab: list and filters, keyword search and history, detail, example and clause,
 * favourites, compare from the detail, the premium calculator and special rates, on the shipped
 * database.
 */
public class ProductsTest extends AppTest {

	/**
	 * The exact toast expected whenever a user without paid access reaches a gated action; every
	 * gate in the trial test compares lastToast() against it.
	 */
	private static final String TRIAL = "您的试用期已到，请付费...";

	@Before
	public void emptyCompareList() {
		// The static slots would otherwise keep products from an earlier test in the same JVM,
		// changing contains() results and tripping the three-product limit.
		CompareListUtils.product1 = CompareListUtils.product2 = CompareListUtils.product3 = null;
	}

	/** The first column of the first row, or null without a row. */
	private static String sql(String query, String... args) {
		// A fresh helper per call; the cursor and helper are both closed in finally, so an
		// assertion failure later never leaks them.
		DBHelper h = new DBHelper(RuntimeEnvironment.getApplication());
		Cursor c = h.getWritableDatabase().rawQuery(query, args);
		try {
			// Null when the query yields no row, which lets callers assert a deleted row with
			// assertNull; counts come back as strings such as "2".
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
			h.close();
		}
	}

	private static Product product(String code) {
		// Builds the product bean from its code; tests pass it as the "t_product" extra or compare
		// it against the compare slots.
		return new ProductDaoImpl(new DBHelper(RuntimeEnvironment.getApplication())).findProductByProductCode(code);
	}

	private static List<String> codes(GridView grid) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Assumes every adapter item is a Product, which holds for the product and favourites
			// grids used here.
			codes.add(((Product) grid.getAdapter().getItem(i)).getProductCode());
		}
		return codes;
	}

	private static GridView grid(Activity act) {
		return (GridView) act.findViewById(R.id.gv_products);
	}

	private static void select(Activity act, int spinner, int position) {
		((Spinner) act.findViewById(spinner)).setSelection(position);
		// setSelection delivers its listener callback through the main looper, so without idle()
		// the grid would still hold the previous filter's rows.
		idle();
	}

	/** A tap on a grid item, as the user makes it. */
	private static void tapItem(Activity act, int position) {
		GridView g = grid(act);
		// The row view is built off-screen from the adapter, and the position doubles as the id,
		// so the click listener sees consistent values.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
		idle();
	}

	/** The grid row's calculate button. */
	private static void tapCalculate(Activity act, int position) {
		GridView g = grid(act);
		// No idle() here; callers read the toast or the started activity straight after the click.
		g.getAdapter().getView(position, null, g).findViewById(R.id.btn_calculate).performClick();
	}

	private static void touch(View v, int... actions) {
		for (int a : actions) {
			// Each event lands at (1,1) with time 0; a sequence such as DOWN, MOVE, UP is
			// dispatched in the given order as one gesture.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1, 1, 0));
		}
	}

	/** Opens a grid item's detail screen. */
	static ProductDetailActivity detail(Activity list, int position) throws Exception {
		tapItem(list, position);
		// The tap starts the detail screen from the list; follow hands back that started activity
		// so its views can be read.
		return follow(list, ProductDetailActivity.class);
	}

	private static String hits(String code) {
		// hit_num is the counter the app raises on each detail or calculator open; returned as a
		// string, e.g. "1" after the first open.
		return sql("SELECT hit_num FROM t_product WHERE product_code=?", code);
	}

	@Test
	public void productListFiltersByCompanyAndTypeAndReloadsOnRefresh() throws Exception {
		ProductListActivity list = (ProductListActivity) tab(loginAs(newUser("JH", true)), "product");
		Spinner company = (Spinner) list.findViewById(R.id.sp_company_name);
		Spinner type = (Spinner) list.findViewById(R.id.sp_product_type);

		// The company spinner starts on the logged-in user's company, so the grid already shows
		// that company's three products.
		assertEquals("JH", ((Company) company.getSelectedItem()).getComCode());
		assertEquals(Arrays.asList("JH001", "JH002", "JH003"), codes(grid(list)));
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < type.getCount(); i++) {
			types.add(type.getItemAtPosition(i).toString());
		}
		assertEquals(Arrays.asList("全部", "意外险", "重疾险", "寿险", "少儿险", "养老年金", "医疗险"), types);

		// Type positions follow the list asserted above: 0 is all, 1 is the first type, 3 is the
		// fourth.
		select(list, R.id.sp_product_type, 1); // 意外险: JH003 by its product_type tag
		assertEquals(Arrays.asList("JH003"), codes(grid(list)));
		select(list, R.id.sp_product_type, 3);
		assertEquals(Arrays.asList("JH001"), codes(grid(list)));
		// The type filter stays at position 3 while the company changes, and the other company has
		// no product of that type, so the grid empties.
		select(list, R.id.sp_company_name, 0); // 瑞丰 keeps 寿险: none
		assertEquals(Collections.emptyList(), codes(grid(list)));
		select(list, R.id.sp_product_type, 0);
		assertEquals(Arrays.asList("RF001", "RF002", "RF003"), codes(grid(list)));

		select(list, R.id.sp_product_type, 2);
		// After the refresh broadcast, the grid shows the company's full list again even though
		// type position 2 was selected just before.
		list.sendBroadcast(new Intent(ProductListActivity.FILTER_REFRESH_ACTION));
		idle();
		assertEquals(Arrays.asList("RF001", "RF002", "RF003"), codes(grid(list)));
	}

	@Test
	public void listAndPayModeQueriesWithNoFilterTakeEveryRow() throws Exception {
		launch();
		DBHelper h = new DBHelper(RuntimeEnvironment.getApplication());
		// An empty keyword and null filters must reach every row, so the DAO's size equals
		// count(*); both sides are compared as strings.
		assertEquals(sql("SELECT count(*) FROM t_product"), "" + new ProductDaoImpl(h).findProductList("", null, null).size());
		assertEquals(sql("SELECT count(*) FROM t_paymode"), "" + new PayModeDaoImpl(h).query(null, null).size());
	}

	@Test
	public void productTabWithAnEmptyCompanyTableListsEveryProduct() throws Exception {
		IndexActivity index = loginAs(newUser("RF", true));
		new DBHelper(index).getWritableDatabase().execSQL("DELETE FROM t_company");
		// With t_company emptied, no company can be preselected, and the tab lists all twelve
		// shipped products.
		assertEquals(12, grid(tab(index, "product")).getAdapter().getCount());
	}

	@Test
	public void keywordSearchFindsAcrossCompaniesAndKeepsTheHistory() throws Exception {
		final ProductListActivity list = (ProductListActivity) tab(loginAs(newUser("RF", true)), "product");
		final AutoCompleteTextView box = (AutoCompleteTextView) list.findViewById(R.id.autoTextView);
		final View panel = list.findViewById(R.id.ll_search_panel);
		// The switch animates the panel by raising its left margin; the start value lets await
		// tell when the panel has slid open.
		final int left = ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin;

		list.findViewById(R.id.btn_search_switch).performClick();
		await(() -> ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin > left);
		// Setting the text filters the grid at once across all companies; no spinner change is
		// involved.
		box.setText("德润终身寿");
		assertEquals(Arrays.asList("DR002"), codes(grid(list)));
		assertEquals("德润终身寿险", text(detail(list, 0), R.id.tv_productdetail_productname));
		// opening a result slides the box back and empties it: the spinners' list returns
		await(() -> box.getText().length() == 0);
		assertEquals(Arrays.asList("RF001", "RF002", "RF003"), codes(grid(list)));
		// date_time is kept as text, so a later search of the same keyword is checked with a
		// string comparison.
		String first = sql("SELECT date_time FROM T_SEARCH_HISTORY WHERE keyword=?", "德润终身寿");

		search(list, box, "明诚防癌", "MC002");
		// The 5 ms pause makes the repeated search's timestamp strictly later; otherwise compareTo
		// could return 0.
		Thread.sleep(5);
		search(list, box, "德润终身寿", "DR002");
		// Two rows, not three: repeating a keyword updates its existing row's date_time instead of
		// inserting a duplicate.
		assertEquals("2", sql("SELECT count(*) FROM T_SEARCH_HISTORY"));
		assertTrue(sql("SELECT date_time FROM T_SEARCH_HISTORY WHERE keyword=?", "德润终身寿").compareTo(first) > 0);
		// Suggestions come newest first, so the keyword searched last is item 0.
		assertEquals("德润终身寿", box.getAdapter().getItem(0).toString());
		assertEquals("明诚防癌", box.getAdapter().getItem(1).toString());
	}

	private static void search(ProductListActivity list, final AutoCompleteTextView box, String key, String code)
			throws Exception {
		list.findViewById(R.id.btn_search_switch).performClick();
		box.setText(key);
		assertEquals(Arrays.asList(code), codes(grid(list)));
		detail(list, 0);
		await(() -> box.getText().length() == 0);
	}

	@Test
	public void trialUserGetsTheToastAndThePayScreenAtEveryGate() throws Exception {
		// The second argument makes this a user without paid access, so each gate below shows the
		// toast and starts PayMainActivity instead of the target screen.
		IndexActivity index = loginAs(newUser("RF", false));
		ProductListActivity list = (ProductListActivity) tab(index, "product");
		tapItem(list, 0);
		assertEquals(TRIAL, lastToast());
		follow(list, PayMainActivity.class);
		tapCalculate(list, 0);
		assertEquals(TRIAL, lastToast());
		follow(list, PayMainActivity.class);

		// The detail screen is started directly with the product extra, because the grid tap above
		// never reaches it for this user.
		ProductDetailActivity detail = start(ProductDetailActivity.class,
				new Intent().putExtra("t_product", product("RF001")));
		click(detail, R.id.btn_cal);
		assertEquals(TRIAL, lastToast());
		follow(detail, PayMainActivity.class);

		// The favourite row is written through the DAO so that the favourites tab has an item to
		// tap.
		new FavoritesDaoImpl(new DBHelper(detail)).saveFavorites(new Favorites("RF001", new Date(), 1, 1L));
		Activity favourites = tab(index, "favorite");
		tapItem(favourites, 0);
		assertEquals(TRIAL, lastToast());
		follow(favourites, PayMainActivity.class);
	}

	@Test
	public void detailShowsTheProductLogsTheViewAndCountsTheHit() throws Exception {
		ProductListActivity list = (ProductListActivity) tab(loginAs(newUser("RF", true)), "product");
		// Position 2 of this user's company grid is RF003.
		ProductDetailActivity detail = detail(list, 2);

		assertEquals("瑞丰附加意外伤害医疗保险", text(detail, R.id.tv_productdetail_productname));
		assertEquals("瑞丰人寿保险股份有限公司", text(detail, R.id.tv_productdetail_company));
		assertEquals("医疗险、意外险", text(detail, R.id.tv_productdetail_producttype));
		assertEquals("附加险，须随主险投保\n按职业类别定价", text(detail, R.id.tv_productdetail_feature));
		assertEquals("非意外导致的医疗费用不承担保险责任。", text(detail, R.id.tv_productdetail_prevent));
		assertTrue(text(detail, R.id.tv_productdetail_liability).startsWith("意外医疗保险金"));
		assertEquals("16周岁~65周岁", text(detail, R.id.tv_productdetail_age));
		assertEquals("男、女", text(detail, R.id.tv_productdetail_gender));
		assertEquals("1-2类、3-4类", text(detail, R.id.tv_productdetail_occupation));
		assertEquals("1年", text(detail, R.id.tv_productdetail_period));
		// One open sets hit_num to 1; the second open below raises it to 2.
		assertEquals("1", hits("RF003"));
		// This is the only row of that type so far, so the first-row read returns the logged
		// product code.
		assertEquals("RF003", sql("SELECT log_content FROM T_SYSLOG WHERE type_code='G'"));
		detail(list, 2);
		assertEquals("2", hits("RF003"));
	}

	@Test
	public void exampleAndClauseOpenTheirScreensOrTellThereIsNoClause() throws Exception {
		ProductListActivity list = (ProductListActivity) tab(loginAs(newUser("RF", true)), "product");
		ProductDetailActivity detail = detail(list, 0);
		click(detail, R.id.btn_sample);
		ProductSampleActivity sample = follow(detail, ProductSampleActivity.class);
		// The sample screen fills its WebView with loadDataWithBaseURL; the shadow records the
		// last data passed.
		assertTrue(shadowOf((WebView) sample.findViewById(R.id.wv_provision)).getLastLoadDataWithBaseURL().data
				.startsWith("张先生30岁投保10万元，20年交，年交保费2200元。<br>第8年"));
		click(sample, R.id.btn_close);
		assertTrue(sample.isFinishing());

		click(detail, R.id.btn_provision);
		ProductProvisionActivity clause = follow(detail, ProductProvisionActivity.class);
		assertTrue(shadowOf((WebView) clause.findViewById(R.id.wv_provision)).getLastLoadDataWithBaseURL().data
				.startsWith("<h3>瑞丰安康重大疾病保险条款</h3>"));
		click(clause, R.id.btn_close);
		assertTrue(clause.isFinishing());

		// Company position 1 switches the grid to another company, whose fourth item has neither
		// clause nor example.
		select(list, R.id.sp_company_name, 1);
		detail = detail(list, 3); // DR004: no clause, no example
		assertEquals(View.GONE, detail.findViewById(R.id.btn_sample).getVisibility());
		click(detail, R.id.btn_provision);
		assertEquals("该产品暂无条款", lastToast());
		// No activity was queued, so the clause button only showed the toast.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void favouritesAreToggledListedNewestFirstRemovedAndOpened() throws Exception {
		IndexActivity index = loginAs(newUser("RF", true));
		ProductListActivity list = (ProductListActivity) tab(index, "product");
		for (int i = 0; i < 3; i++) {
			ProductDetailActivity detail = detail(list, i);
			// The favourite button reacts to a DOWN then UP touch, not to performClick, and the
			// label switches to the cancel text.
			touch(detail.findViewById(R.id.btn_favorites), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
			assertEquals("取消收藏", text(detail, R.id.btn_favorites));
			// A 5 ms gap gives each favourite a distinct save time, which the newest-first order
			// below depends on.
			Thread.sleep(5);
		}
		// One log row per favourite added.
		assertEquals("3", sql("SELECT count(*) FROM T_SYSLOG WHERE type_code='I'"));
		ProductDetailActivity detail = detail(list, 1);
		assertEquals("取消收藏", text(detail, R.id.btn_favorites));
		touch(detail.findViewById(R.id.btn_favorites), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("收藏", text(detail, R.id.btn_favorites));
		// Removing the favourite from the detail deletes its row rather than flagging it.
		assertNull(sql("SELECT id FROM T_FAVORITES WHERE product_id='RF002'"));

		FavoriteListActivity favourites = (FavoriteListActivity) tab(index, "favorite");
		GridView grid = grid(favourites);
		// RF002 is gone, and RF003, saved last, comes first.
		assertEquals(Arrays.asList("RF003", "RF001"), codes(grid));
		View row = grid.getAdapter().getView(0, null, grid);
		// The listener is called with the off-screen row, so the remove button's visibility is
		// read from that same view object.
		grid.getOnItemLongClickListener().onItemLongClick(grid, row, 0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_remove).getVisibility());
		row.findViewById(R.id.btn_remove).performClick();
		assertEquals(favourites.getString(R.string.alert_remove_msg), dialogText());
		// The confirm button belongs to the dialog's own layout, so it is found in the latest
		// dialog, not in the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(Arrays.asList("RF001"), codes(grid));
		assertEquals("1", sql("SELECT count(*) FROM T_FAVORITES"));

		tapItem(favourites, 0);
		assertEquals("瑞丰安康重大疾病保险", text(follow(favourites, ProductDetailActivity.class),
				R.id.tv_productdetail_productname));
	}

	@Test
	public void favouritePagingReadsEveryRowOnce() throws Exception {
		IndexActivity index = loginAs(newUser("RF", true));
		DBHelper h = new DBHelper(index);
		// Copies every product with a 'B' suffix on its code, doubling the shipped twelve to 24
		// rows, enough to need a second page.
		h.getWritableDatabase().execSQL("INSERT INTO t_product (product_code, product_name, product_abb_name, owner_com, "
				+ "base_num, calcType, feeTable, conditionFormula, hotSales, main) SELECT product_code || 'B', product_name, "
				+ "product_abb_name, owner_com, base_num, calcType, feeTable, conditionFormula, hotSales, main FROM t_product");
		Cursor c = h.getWritableDatabase().rawQuery("SELECT product_code FROM t_product ORDER BY _id", null);
		List<String> newestFirst = new ArrayList<String>();
		long t = System.currentTimeMillis();
		while (c.moveToNext()) {
			// Save times rise one second per row, and each code is prepended, so newestFirst is
			// the reverse of insertion order.
			new FavoritesDaoImpl(h).saveFavorites(new Favorites(c.getString(0), new Date(t += 1000), 1, 1L));
			newestFirst.add(0, c.getString(0));
		}
		c.close();
		assertEquals(24, newestFirst.size());

		FavoriteListActivity favourites = (FavoriteListActivity) tab(index, "favorite");
		GridView grid = grid(favourites);
		// The first page holds 20 rows; the remaining 4 wait for a scroll.
		assertEquals(newestFirst.subList(0, 20), codes(grid));
		// AbsListView keeps its scroll listener in a private field, so it is read by reflection to
		// drive paging without real scrolling.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(grid);
		// First visible 8 plus 12 visible equals the total of 20, meaning the last row is on
		// screen; the fling state then triggers the next page.
		scroll.onScroll(grid, 8, 12, 20); // the last row is shown
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// Runs the posted page load; afterwards all 24 codes appear once each, in order, with no
		// duplicates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(newestFirst, codes(grid));

		tapItem(favourites, 0); // a detail, then back: the first page again, and the rest on a fling
		assertStarts(ProductDetailActivity.class, nextStarted(favourites));
		// onPause and onResume are protected, so they are called by reflection to simulate
		// returning from the detail.
		ReflectionHelpers.callInstanceMethod(favourites, "onPause");
		ReflectionHelpers.callInstanceMethod(favourites, "onResume");
		idle();
		// Resume reloads only the first page, and the next fling appends the other four again
		// without repeats.
		assertEquals(newestFirst.subList(0, 20), codes(grid));
		scroll.onScroll(grid, 8, 12, 20);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(newestFirst, codes(grid));
	}

	@Test
	public void compareFromTheDetailTogglesOnceATap() throws Exception {
		ProductListActivity list = (ProductListActivity) tab(loginAs(newUser("RF", true)), "product");
		ProductDetailActivity detail = detail(list, 0);
		View contrast = detail.findViewById(R.id.btn_contrast);
		// DOWN, MOVE, UP counts as a single tap: one toggle, not two.
		touch(contrast, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		// contains returns the slot index, here 0, or -1 when the product is absent.
		assertEquals(0, CompareListUtils.contains(product("RF001")));
		assertEquals("取消对比", text(detail, R.id.btn_contrast));
		touch(contrast, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertEquals(-1, CompareListUtils.contains(product("RF001")));
		assertEquals("添加对比", text(detail, R.id.btn_contrast));

		CompareListUtils.product1 = product("DR001");
		CompareListUtils.product2 = product("JH001");
		CompareListUtils.product3 = product("MC001");
		// With all three slots taken, the tap shows the limit toast and leaves the product out and
		// the label unchanged.
		touch(contrast, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("最多添加三个产品", lastToast());
		assertEquals(-1, CompareListUtils.contains(product("RF001")));
		assertEquals("添加对比", text(detail, R.id.btn_contrast));
	}

	@Test
	public void calculatorFromTheDetailTakesEveryChoiceAndAddsToCompare() throws Exception {
		ProductListActivity list = (ProductListActivity) tab(loginAs(newUser("RF", true)), "product");
		ProductDetailActivity detail = detail(list, 0);
		click(detail, R.id.btn_cal);
		CalculateFeeActivity calc = follow(detail, CalculateFeeActivity.class);
		assertEquals("瑞丰安康重疾", text(calc, R.id.tv_product_name));
		// The defaults are age 30 and one copy, giving insured 100000 and fee 2200.
		assertEquals("30岁", text(calc, R.id.btn_age));
		assertEquals("100000 2200", text(calc, R.id.tv_insured) + " " + text(calc, R.id.tv_fee));

		// The copies field opens a keypad dialog on touch DOWN rather than on click.
		touch(calc.findViewById(R.id.et_copy_num), MotionEvent.ACTION_DOWN);
		android.app.Dialog keys = ShadowDialog.getLatestDialog();
		// Keypad keys act on ACTION_UP; backspace clears the "1" and "2" makes two copies.
		touch(keys.findViewById(R.id.backspace), MotionEvent.ACTION_UP);
		touch(keys.findViewById(R.id.two), MotionEvent.ACTION_UP);
		keys.findViewById(R.id.btn_ok).performClick();
		// Two copies double both figures: 2 × 100000 = 200000 and 2 × 2200 = 4400.
		assertEquals("200000 4400", text(calc, R.id.tv_insured) + " " + text(calc, R.id.tv_fee));
		calc.findViewById(R.id.cb_gender).performClick(); // 女
		assertEquals("4200", text(calc, R.id.tv_fee));
		click(calc, R.id.btn_age);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(40); // 28天..60: 0..60
		assertEquals("5000", text(calc, R.id.tv_fee));
		click(calc, R.id.btn_pay_period);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("10年交", text(calc, R.id.btn_pay_period));
		assertEquals("8900", text(calc, R.id.tv_fee));

		// Adding puts the product into slot 0, stores the chosen age and sex in the static fields
		// and finishes the calculator.
		click(calc, R.id.btn_add);
		assertEquals(0, CompareListUtils.contains(product("RF001")));
		assertEquals(40, CompareListUtils.age);
		assertFalse(CompareListUtils.sex); // true is 男
		assertTrue(calc.isFinishing());
	}

	@Test
	public void gridCalculateOnASearchResultOpensTheCalculatorOrTellsThereIsNoRate() throws Exception {
		final ProductListActivity list = (ProductListActivity) tab(loginAs(newUser("RF", true)), "product");
		final AutoCompleteTextView box = (AutoCompleteTextView) list.findViewById(R.id.autoTextView);
		list.findViewById(R.id.btn_search_switch).performClick();
		// This product has no rate, so both the grid's calculate button and the detail's refuse
		// with the no-rate toast.
		box.setText("德润综合意外"); // formula_no
		tapCalculate(list, 0);
		assertEquals("该产品没有费率", lastToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		click(detail(list, 0), R.id.btn_cal);
		assertEquals("该产品没有费率", lastToast());
		// Opening the detail still clears the box, so the panel has to be switched open again for
		// the next search.
		await(() -> box.getText().length() == 0);

		list.findViewById(R.id.btn_search_switch).performClick();
		box.setText("德润少儿成长");
		tapCalculate(list, 0);
		CalculateFeeActivity calc = follow(list, CalculateFeeActivity.class);
		// Opening the calculator from a search result also records the keyword and counts a hit,
		// even though no detail was opened.
		assertEquals("德润少儿成长", sql("SELECT keyword FROM T_SEARCH_HISTORY ORDER BY date_time DESC"));
		assertEquals("1", hits("DR001"));
		// The default age depends on the product type; a children's product starts at 8.
		assertEquals("8岁", text(calc, R.id.btn_age)); // 少儿险
		assertEquals("50000 660", text(calc, R.id.tv_insured) + " " + text(calc, R.id.tv_fee));
		click(calc, R.id.btn_add);
		// The added product carries its owner company object, not only the company code.
		assertEquals("德润人寿保险有限公司", CompareListUtils.product1.getCompanyOwerCom().getComName());
	}

	/**
	 * The header's worked examples (src/main/sql/comp_data.sql), one copy, default choices: those
	 * whose formula tokens or calcType no other test reaches (feeToAmount with payment, occupation,
	 * a gender fixed to female, formula_m with age grades, age_grade, an empty formula).
	 */
	@Test
	public void calculatorBuildsTheFeeKeyAndAppliesBothCalcTypes() throws Exception {
		// Each row is product code, expected insured text and expected fee text; the product code
		// serves as the failure message so a mismatch names its product.
		launch();
		String[][] examples = { { "RF002", "36000", "10000" }, { "RF003", "10000", "30" },
				{ "DR003", "50000", "660" }, { "JH002", "点击查看", "180" }, { "JH003", "52000", "100" },
				{ "MC002", "50000", "420" } };
		for (String[] e : examples) {
			CalculateFeeActivity calc = start(CalculateFeeActivity.class, new Intent()
					.putExtra("t_product", product(e[0])).putExtra("com_abb_name", "x"));
			assertEquals(e[0], e[1] + " " + e[2], text(calc, R.id.tv_insured) + " " + text(calc, R.id.tv_fee));
		}
	}

	@Test
	public void calculatorKeyReplacesTheAgeTokenNotTheAgeGradesToken() throws Exception {
		launch();
		// A fee row keyed as JH002_30_0-17岁_有社保: age becomes 30, ageGrades becomes 0-17岁 and
		// benefitType becomes 有社保, joined after the product code.
		new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"INSERT INTO t_fee_jh (product_code, condition_formula, fee) VALUES ('JH002', 'JH002_30_0-17岁_有社保', '190')");
		Product p = product("JH002");
		// The setter changes only this bean; if age were also replaced inside ageGrades, the key
		// would not match and the fee would not be 190.
		p.setConditionFormula("age_ageGrades_benefitType");
		CalculateFeeActivity calc = start(CalculateFeeActivity.class, new Intent()
				.putExtra("t_product", p).putExtra("com_abb_name", "x"));
		assertEquals("190", text(calc, R.id.tv_fee));
	}

	@Test
	public void specialRatesShowTheAmountTagsAsGroups() throws Exception {
		launch();
		CalculateFeeActivity calc = start(CalculateFeeActivity.class, new Intent()
				.putExtra("t_product", product("JH002")).putExtra("com_abb_name", "嘉禾人寿"));
		click(calc, R.id.btn_benefit_type);
		// Benefit choice 1 selects the combination priced at 300.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("300", text(calc, R.id.tv_fee)); // 0-17岁 无社保
		// For this product the insured field is tappable and opens the special-rates screen with
		// the product code.
		click(calc, R.id.tv_insured);
		SpecialFeeActivity fees = follow(calc, SpecialFeeActivity.class);
		assertEquals("JH002", fees.getIntent().getStringExtra("product_code"));

		ExpandableListView elv = (ExpandableListView) fees.findViewById(R.id.elv);
		// Three groups, one per plan, with the first one expanded from the start.
		assertEquals(3, elv.getExpandableListAdapter().getGroupCount());
		assertTrue(elv.isGroupExpanded(0));
		List<String> plan3 = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			plan3.add(((TextView) elv.getExpandableListAdapter().getChildView(2, i, false, null, elv)).getText().toString());
		}
		assertEquals(Arrays.asList("一般医疗保险金:300万", "重大疾病医疗保险金:600万", "年免赔额:0.5万"), plan3);
		click(fees, R.id.btn_back2);
		assertTrue(fees.isFinishing());

		// a data update that drops the product's 'amount' tags: an empty list
		new DBHelper(calc).getWritableDatabase().execSQL("DELETE FROM t_product_tag WHERE set_type='amount'");
		// Started directly with only the code, so the screen rebuilds its groups from the now
		// tagless table.
		fees = start(SpecialFeeActivity.class, new Intent().putExtra("product_code", "JH002"));
		assertEquals(0, ((ExpandableListView) fees.findViewById(R.id.elv)).getExpandableListAdapter().getGroupCount());
	}
}
