/*
 * Shows a grid of products that can be narrowed by a company spinner, a product-type spinner and a
 * search box whose suggestions come from saved search history. initData builds the DAOs and loads
 * the lists first, initViews wraps those lists in adapters and picks the starting company, and
 * initEvents wires the listeners. The text watcher, spinner listener and refresh receiver all
 * share mSelectCompany, mSelectType and mProductList; each one queries again and hands the new
 * list to the product adapter. A toggle slides the search panel sideways, with a worker thread
 * posting margin steps to slideHandler.
 */
package com.zalvono.finance.comp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.j256.ormlite.android.AndroidCompiledStatement;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.StatementBuilder;
import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.adapter.ProductViews;
import com.zalvono.finance.comp.adapter.VProductAdapter;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Dictionary;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.SearchHistory;
import com.zalvono.finance.comp.beans.dao.ICompanyDao;
import com.zalvono.finance.comp.beans.dao.IDictionaryDao;
import com.zalvono.finance.comp.beans.dao.IProductDao;
import com.zalvono.finance.comp.beans.dao.ISearchHistoryDao;
import com.zalvono.finance.comp.beans.dao.impl.CompanyDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.DictionaryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.SearchHistoryDaoImpl;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * 产品展示Activity
 */
public class ProductListActivity extends BaseActivity {
	/**
	 * Action that initViews registers RefreshListReceiver for; a broadcast with this action
	 * reloads the grid for the current company.
	 */
	public static final String FILTER_REFRESH_ACTION = "refresh";
	private ICompanyDao mCompanyDao;
	private IProductDao mProductDao;
	private IDictionaryDao mDictionaryDao;
	private ISearchHistoryDao mSearchHistoryDao;
	private Spinner mSpCompany, mSpProductType;
	private GridView mGvProducts;
	private VProductAdapter mProductAdapter;
	private ArrayAdapter<Company> mAdapterCompany;
	private ArrayAdapter<Dictionary> mAdapterProductType;
	private List<Company> mAllCompanyList;
	private List<Dictionary> mAllProductTypeList;
	private List<Product> mProductList;
	private List<SearchHistory> mSearchHistoryList;
	private AutoCompleteTextView mAutoSearch;
	private DBHelper mDbHelper;
	private ArrayAdapter<SearchHistory> mHistoryAdapter;
	public static View mView;
	/**
	 * Public static field; onResume enables it whenever it has been set.
	 */
	public static View calculateView;
	private RefreshListReceiver mRefreshReceiver;
	// With an empty t_company this company without a code stays selected: no company filter.
	private Company mSelectCompany = new Company();
	/**
	 * Starts as null, meaning no type filter; the spinner listener sets it from the chosen
	 * Dictionary's param value.
	 */
	private String mSelectType;
	private ToggleButton mBtnSearchSwitch;
	private LinearLayout mLLSearchBox;
	/**
	 * Captured once in initViews; each toggle reads its topMargin as the fixed vertical position
	 * for the slide.
	 */
	private RelativeLayout.LayoutParams mLLSearchBoxParams;
	/**
	 * Decoded only for its width, which sets where the slide ends.
	 */
	private Bitmap mSearchBoxBg;
	private DisplayMetrics mDM = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productactivity_product);
		// initData must run first: initViews builds adapters over the lists it loads and reads
		// mSelectCompany, and initEvents needs the views that initViews finds.
		initData();
		initViews();
		initEvents();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		// 注册刷新广播接收器
		mRefreshReceiver = new RefreshListReceiver();
		IntentFilter filter = new IntentFilter(FILTER_REFRESH_ACTION);
		// Unregistered in onDestroy.
		registerReceiver(mRefreshReceiver, filter);

		mBtnSearchSwitch = (ToggleButton) findViewById(R.id.btn_search_switch);
		mSpCompany = (Spinner) findViewById(R.id.sp_company_name);
		mSpProductType = (Spinner) findViewById(R.id.sp_product_type);
		mGvProducts = (GridView) findViewById(R.id.gv_products);
		mAutoSearch = (AutoCompleteTextView) findViewById(R.id.autoTextView);
		mLLSearchBox = (LinearLayout) findViewById(R.id.ll_search_panel);

		// A text view id of 0 makes ArrayAdapter treat the whole spinner_item layout as the
		// TextView, showing each Company's toString().
		mAdapterCompany = new ArrayAdapter<Company>(this,
				R.layout.spinner_item, 0, mAllCompanyList);
		mAdapterCompany
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAdapterProductType = new ArrayAdapter<Dictionary>(this,
				R.layout.spinner_item, 0, mAllProductTypeList);
		mAdapterProductType
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The adapter gets the company name as a string, so later changes reach it only through
		// setmCompanyName.
		mProductAdapter = new VProductAdapter(this, mProductList,
				mSelectCompany.getComName());
		mGvProducts.setAdapter(mProductAdapter);
		mSpCompany.setAdapter(mAdapterCompany);
		mSpProductType.setAdapter(mAdapterProductType);

		mSearchBoxBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.search_box_bg);
		mLLSearchBoxParams = (RelativeLayout.LayoutParams) mLLSearchBox.getLayoutParams();

		getWindowManager().getDefaultDisplay().getMetrics(mDM);

		// Select the company whose code matches the logged-in code. For example, with codes [A, B]
		// and login code B, i = 1 and the spinner moves to index 1. With no match, the first
		// company chosen by initData stays selected.
		if (mAllCompanyList != null && mAllCompanyList.size() > 0) {
			String companyCode = LoginConstant.companyCode;

			if (!TextUtils.isEmpty(companyCode)) {
				for (int i = 0; i < mAllCompanyList.size(); i++) {
					Company com = mAllCompanyList.get(i);
					if (com.getComCode().equals(companyCode)) {
						mSelectCompany = com;
						mSpCompany.setSelection(i);
						break;
					}
				}

			} else {
				mSelectCompany = mAllCompanyList.get(0);
			}
		}
		// Suggestions show each SearchHistory's toString() in tv_productname.
		mSearchHistoryList = mSearchHistoryDao.findAll();
		mHistoryAdapter = new ArrayAdapter<SearchHistory>(this,
				R.layout.searchable_item, R.id.tv_productname,
				mSearchHistoryList);
		mAutoSearch.setAdapter(mHistoryAdapter);
		mAutoSearch.setDropDownBackgroundResource(R.drawable.product_autocomplete_list_bg);

	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		mSpCompany
				.setOnItemSelectedListener(new SpinnerListener<Company>(
						mAllCompanyList, mSpCompany));
		mSpProductType
				.setOnItemSelectedListener(new SpinnerListener<Dictionary>(
						mAllProductTypeList, mSpProductType));
		mGvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				IndexActivity.closeSettingDialog();
				// If the toggle was checked, this starts the slide back. The text is cleared only
				// after that thread's loop, so saveKeyword below still reads the typed keyword.
				mBtnSearchSwitch.setChecked(false);
				// A non-null result is the expiry message; expired users go to payment instead of
				// the detail screen.
				String expiredTips = LoginConstant.isExpired(getApplicationContext());
				if (expiredTips != null) {
					ViewHelper.showToast(ProductListActivity.this, expiredTips);
					ViewHelper.forwardPay(ProductListActivity.this);
				} else {
					// position indexes mProductList because every query hands that same list to
					// the adapter.
					Product p = mProductList.get(position);
					Intent intent = new Intent();
					intent.setClass(ProductListActivity.this,
							ProductDetailActivity.class);
					intent.putExtra("t_product", p);
					startActivityForResult(intent, 100);
				}
				saveKeyword();
			}
		});

		mAutoSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-blank keyword searches across all companies and types. Blank or
				// whitespace-only text, such as "  ", trims to empty and restores the company and
				// type filter.
				String key = mAutoSearch.getText().toString().trim();
				if (!TextUtils.isEmpty(key)) {
					mProductList = mProductDao.findProductList(key, null, null);
				} else {
					mProductList = mProductDao.findProductList(null,
							mSelectCompany.getComCode(), mSelectType);
				}
				mProductAdapter.setProducts(mProductList);
				mProductAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		mBtnSearchSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The slide runs from the dimen left margin to the offset that centres a
						// panel as wide as the background. For example, a 720 px screen and a 400
						// px image give end = 160. It moves in 3 px steps every 5 ms, and if start
						// > end no step is sent.
						final int top = mLLSearchBoxParams.topMargin;
						int llWidth = mSearchBoxBg.getWidth();
						final int start = getResources()
								.getDimensionPixelSize(
										R.dimen.product_list_search_ll_margin_left);
						final int end = (mDM.widthPixels - llWidth) / 2;
						if (isChecked) {
							// The worker thread only sends messages; slideHandler was created on
							// the activity's thread, so the layout changes happen there.
							new Thread() {
								@Override
								public void run() {
									for (int i = start; i <= end; i += 3) {
										Message msg = slideHandler
												.obtainMessage();
										msg.arg1 = i;
										msg.arg2 = top;
										slideHandler.sendMessage(msg);
										try {
											Thread.sleep(5);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								};
							}.start();

						} else {
							new Thread() {
								@Override
								public void run() {
									for (int i = end; i >= start; i -= 3) {
										Message msg = slideHandler
												.obtainMessage();
										msg.arg1 = i;
										msg.arg2 = top;
										slideHandler.sendMessage(msg);
										try {
											Thread.sleep(5);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									// Clearing the text fires the text watcher, which restores the
									// company and type filtered list.
									slideHandler.post(new Runnable() {
										@Override
										public void run() {
											mAutoSearch.setText("");
										}
									});
									hideSoftKeyboard();
								};
							}.start();

						}
						IndexActivity.closeSettingDialog();
					}
				});
	}

	/**
	 * 线程和ui 的处理
	 */
	final Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int left = msg.arg1;
			int top = msg.arg2;
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll.setMargins(left, top, 0, top);
			mLLSearchBox.setLayoutParams(ll);
		}

	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		mDbHelper = new DBHelper(this);
		mCompanyDao = new CompanyDaoImpl(mDbHelper);
		mProductDao = new ProductDaoImpl(mDbHelper);
		mDictionaryDao = new DictionaryDaoImpl(mDbHelper);
		mSearchHistoryDao = new SearchHistoryDaoImpl(mDbHelper);

		mAllCompanyList = mCompanyDao.findAll();
		// findDictionaryByCode must return a non-null, mutable list for the insert below. Putting
		// "全部" at index 0 keeps spinner positions in step with list indexes.
		mAllProductTypeList = mDictionaryDao.findDictionaryByCode("product_type_gs");
		Dictionary all = new Dictionary("全部",null);
		mAllProductTypeList.add(0, all);

		if (mAllCompanyList != null && mAllCompanyList.size() > 0) {
			mSelectCompany = mAllCompanyList.get(0);
		}
		// Starting list: the first company, or no company filter when the table is empty, with no
		// type filter.
		mProductList = mProductDao.findProductList(null,
				mSelectCompany.getComCode(), null);
	}

	/**
	 * A blank keyword does nothing. A keyword already saved only gets its timestamp updated; a new
	 * one is inserted. The history is then loaded again and a fresh adapter is attached so the
	 * dropdown includes it.
	 */
	public void saveKeyword() {

		String keyword = mAutoSearch.getText().toString().trim();
		if (keyword == null || "".equals(keyword)) {
		} else {
			SearchHistory bean = mSearchHistoryDao
					.findSearchHistoryByKeyword(keyword);
			if (bean != null) {
				bean.setDateTime(new Date());
				mSearchHistoryDao.update(bean);
			} else {
				SearchHistory sh = new SearchHistory();
				sh.setKeyword(keyword);
				sh.setDateTime(new Date());
				mSearchHistoryDao.saveSearchHistory(sh);
				Log.e("finance", "关键字保存成功");
			}
			mSearchHistoryList = mSearchHistoryDao.findAll();
			mHistoryAdapter = new ArrayAdapter<SearchHistory>(this,
					R.layout.searchable_item, R.id.tv_productname,
					mSearchHistoryList);
			mAutoSearch.setAdapter(mHistoryAdapter);
			mHistoryAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onDestroy() {
		if (mRefreshReceiver != null)
			unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}

	/**
	 * Cursor-backed suggestions that match product names with SQL LIKE. newView inflates once,
	 * keeps that view in a field, and returns the same instance, set GONE, on every call.
	 */
	public class SearchAdapter extends CursorAdapter {
		public static final int PRODUCT_NAME_INDEX = 1;
		private DBHelper odb;
		private ProductViews sViews;
		private View view;
		private LayoutInflater flater;

		public SearchAdapter(Context context, Cursor c, DBHelper odb) {
			super(context, c);
			this.odb = odb;
			flater = LayoutInflater.from(context);

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			if (view == null) {
				view = flater.inflate(R.layout.searchable_item, null);
				ProductViews sViews = new ProductViews();
				sViews.tv_productname = (TextView) view
						.findViewById(R.id.tv_productname);
				view.setTag(sViews);
			} else {
				ProductViews tag = (ProductViews) view.getTag();
			}
			view.setVisibility(View.GONE);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Column 1 of the query's cursor is read as the product name.
			String productName = cursor.getString(PRODUCT_NAME_INDEX);
			sViews = (ProductViews) view.getTag();
			sViews.tv_productname.setText(productName);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor cursor = null;

			if (constraint == null || "".equals(constraint)) {

			} else {
				try {
					PreparedQuery<Product> query = odb.getDao(Product.class)
							.queryBuilder().where()
							.like("product_name",
									"%" + constraint.toString().trim() + "%")
							.prepare();
					AndroidCompiledStatement compiledStatement = (AndroidCompiledStatement) query.compile(
							odb.getConnectionSource()
									.getReadWriteConnection(),
							StatementBuilder.StatementType.SELECT);
					cursor = compiledStatement.getCursor();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			return cursor;
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAutoSearch.getWindowToken(), 0);
	}

	class RefreshListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Queries again for the current company with no type filter, whatever type is
			// selected, and updates the company name shown by the adapter.
			mProductList = mProductDao.findProductList(null,
					mSelectCompany.getComCode(), null);
			mProductAdapter.setProducts(mProductList);
			mProductAdapter.setmCompanyName(mSelectCompany.getComName());
			mProductAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Spinner监听器
	 */
	class SpinnerListener<T> implements AdapterView.OnItemSelectedListener {
		private List<T> dataList;
		private Spinner sp;

		public SpinnerListener(List<T> dataList, Spinner sp) {
			this.dataList = dataList;
			this.sp = sp;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes dataList, the same list the spinner's adapter shows.
			T t = dataList.get(position);
			sp.setTag(t);

			// paramCompany stays null, meaning no company filter, until the company spinner has
			// fired. paramName "" leaves out any text typed in the search box.
			String paramCompany = null, paramName = "";

			Object obj = mSpCompany.getTag();
			Object objType = mSpProductType.getTag();
			if (obj != null) {
				Company c = (Company) obj;
				paramCompany = c.getComCode();
				mProductAdapter.setmCompanyName(c.getComName());
				mSelectCompany = c;
			}

			if (objType != null) {
				Dictionary d = (Dictionary) objType;
				mSelectType = d.getParamValue();
			}

			Log.d("", "mSelectType=" + mSelectType);

			mProductList = mProductDao.findProductList(paramName,
					paramCompany, mSelectType);
			mProductAdapter.setProducts(mProductList);
			mProductAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}

	}
	
	@Override
	protected void onResume() {
		// Enables calculateView again each time this activity returns to the front.
		if (calculateView != null)
			calculateView.setEnabled(true);
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back goes to the home screen through ViewHelper instead of finishing this activity.
		ViewHelper.backHomeScreen(this);
	}
}
