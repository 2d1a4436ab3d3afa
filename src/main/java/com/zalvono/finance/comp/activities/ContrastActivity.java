/*
 * Lets the user fill up to three comparison slots with products and browse past comparisons saved
 * for a chosen year and month. The chosen age, sex and slot products live in static state in
 * CompareListUtils, so every change here is written back there and onResume redraws the screen
 * from it. History comes from the comparison-history DAO in pages of PAGE_SIZE rows. reloadHistory
 * restarts the list on a year or month change or when the history tab is chosen, and a fling at
 * the bottom of the list appends the next page. A background thread slides the tab group into
 * place by posting top margins to slideHandler on the main thread.
 */
package com.zalvono.finance.comp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.adapter.HistoryContrastAdapter;
import com.zalvono.finance.comp.beans.CompareHistory;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.ICompareHistoryDao;
import com.zalvono.finance.comp.beans.dao.IDictionaryDao;
import com.zalvono.finance.comp.beans.dao.IProductDao;
import com.zalvono.finance.comp.beans.dao.impl.CompareHistoryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.DictionaryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.util.CompareListUtils;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.comp.view.VSexView;
import com.zalvono.finance.vview.VDialog;

import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 对比页面 选择页面
 * 
 */
public class ContrastActivity extends BaseActivity implements View.OnClickListener
{
	/** 请求选择页面 */
	private static final int REQUEST_CHOOSE_PRODUCT = 0;
	
	/**
	 * Intent extra keys sent to ContrastSelectProdcutActivity; CHOOSE_INDEX is also read back from
	 * the result in onActivityResult.
	 */
	public static final String CHOOSE_INDEX_KEY = "CHOOSE_INDEX";
	public static final String CHOOSE_AGE_KEY = "CHOOSE_AGE";
	public static final String CHOOSE_SEX_KEY = "CHOOSE_SEX";
	
	private Button mBtnCompare;
	private ListView mLvHistory;
	private RadioButton mRbCompare;
	private RadioButton mRbHistory;
	private LinearLayout mLLProduct1;
	private LinearLayout mLLProduct2;
	private LinearLayout mLLProduct3;
	private TextView mTvProductName1;
	private TextView mTvProductName2;
	private TextView mTvProductName3;
	private Button mBtnRemove1;
	private Button mBtnRemove2;
	private Button mBtnRemove3;
	private TextView mTvComName1;
	private TextView mTvComName2;
	private TextView mTvComName3;
	private LinearLayout mLLChoosePanel;
	private LinearLayout mLLHistoryPanel;
	
	/**
	 * Read once in initData. Both the year list and the default year and month buttons take their
	 * values from this instance.
	 */
	private Calendar mCalendar;
	private Button mBtnAgeSelect;						// 年龄选择按钮
	private Button mBtnYearSelect;						// 年选择按钮
	private Button mBtnMonthSelect;						// 月选择按钮
	private VSexView mBtnSex;
	/**
	 * The adapter is built on this list, and paging and reloadHistory change it in place. If the
	 * first query throws, it stays this empty list.
	 */
	private List<CompareHistory> mAllHistory = new ArrayList<CompareHistory>();
	
	private RadioGroup mRgTab;
	private HistoryContrastAdapter mHistoryAdapter;		// 历史搜索列表
	
	private ICompareHistoryDao mCompareDao;				// 历史搜索DAO
	private IProductDao mProductDao;					// 产品 DAO
	private IDictionaryDao mDictDao;					// 词典 DAO
	
	private String[] mAgeArray;
	private String[] mMonthArray;
	private String[] mYearArray;
	
	/**
	 * The same object as this, kept so that the anonymous listeners can pass the activity as a
	 * Context.
	 */
	private ContrastActivity mInstance;
	private final static String TAG = ContrastActivity.class.getCanonicalName();
	/**
	 * Rows asked for per query. A page that comes back full means more rows may follow.
	 */
	private static final int PAGE_SIZE = 10;
	/** 是否还有下一页, 每次重新加载历史时复位 */
	private boolean isHasNext = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contrast_activity);
		// Order matters here. initViews builds the adapter on the list that initData loads, and
		// initEvents attaches listeners to views that initViews looks up.
		initData();
		initViews();
		initEvents();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData()
	{
		this.mCalendar = Calendar.getInstance();
		this.mInstance = this;
		// 初始化年龄模型
		this.mAgeArray = new String[100];
		for (int i = 0; i < 100; i++)
		{
			this.mAgeArray[i] = (i + 1) + "岁";
		}
		
		// 初始化月数组
		this.mMonthArray = new String[12];
		for (int i = 0; i < 12; i++)
		{
			this.mMonthArray[i] = String.valueOf(i + 1);
		}
		
		// Years are stored newest first. Index 0 is the current year and the last entry is this
		// fixed starting year.
		int yearFrom = 2012;
		int yearTo = this.mCalendar.get(Calendar.YEAR);
		this.mYearArray = new String[yearTo - yearFrom + 1];
		for (int year = yearTo, index = 0; year >= yearFrom; year--, index++)
		{
			this.mYearArray[index] = String.valueOf(year);
		}
		
		// All three DAOs share a single DBHelper.
		DBHelper dbHelper = new DBHelper(this);
		this.mCompareDao = new CompareHistoryDaoImpl(dbHelper);
		this.mProductDao = new ProductDaoImpl(dbHelper);
		this.mDictDao = new DictionaryDaoImpl(dbHelper);
		
		// 获取当前年月
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		NumberFormat format = NumberFormat.getInstance();
		format.setMinimumIntegerDigits(2);
		try
		{
			// Loads the first page for the current year and month, starting at offset 0.
			this.mAllHistory = this.mCompareDao.query(String.valueOf(year), format.format(month), 0, PAGE_SIZE);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 获取加载中面板
	 * @return 加载中面板布局
	 */
	public LinearLayout getLoadingPanel()
	{
		LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout.LayoutParams tipContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 加载视图面板
		LinearLayout loadingLayout = new LinearLayout(this);
		// Returns a detached row holding a spinner and a "loading" label. The caller must add it
		// to a parent before it shows.
		loadingLayout.setMinimumHeight(60);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// 加载图片
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		loadingLayout.addView(progressBar, progressBarLayoutParams);
		
		// 加载内容
		TextView tipContent = new TextView(this);
		tipContent.setText("加载中...");
		loadingLayout.addView(tipContent, tipContentLayoutParams);
		
		return loadingLayout;
	}
	
	private void initViews()
	{
		this.mBtnSex = (VSexView) findViewById(R.id.vsex);
		this.mBtnCompare = (Button) findViewById(R.id.btn_compare);
		this.mLvHistory = (ListView) findViewById(R.id.lv_history);
		// The adapter wraps mAllHistory as initData left it, so initData must already have run.
		this.mHistoryAdapter = new HistoryContrastAdapter(this, this.mAllHistory);
		this.mLvHistory.setAdapter(this.mHistoryAdapter);
		
		this.mRbCompare = (RadioButton) findViewById(R.id.tab_compare);
		this.mRbHistory = (RadioButton) findViewById(R.id.tab_history);
		this.mRgTab = (RadioGroup) findViewById(R.id.rg_tab);
		
		this.mBtnAgeSelect = (Button) findViewById(R.id.btn_age_select);
		// This call needs mBtnAgeSelect and mBtnSex, so both must be looked up above it.
		this.refreshAgeAndSex();
		
		this.mBtnYearSelect = (Button) findViewById(R.id.btn_year_select);
		this.mBtnMonthSelect = (Button) findViewById(R.id.btn_month_select);
		
		int year = mCalendar.get(Calendar.YEAR);
		int month = mCalendar.get(Calendar.MONTH) + 1;
		
		this.mBtnYearSelect.setText(String.valueOf(year));
		// The month is shown without padding, such as "3". Code that reads this button adds the
		// leading zero before querying.
		this.mBtnMonthSelect.setText(String.valueOf(month));
		
		this.mBtnRemove1 = (Button) findViewById(R.id.btn_remove1);
		this.mBtnRemove2 = (Button) findViewById(R.id.btn_remove2);
		this.mBtnRemove3 = (Button) findViewById(R.id.btn_remove3);
		
		this.mTvProductName1 = (TextView) findViewById(R.id.tv_product_name1);
		this.mTvProductName2 = (TextView) findViewById(R.id.tv_product_name2);
		this.mTvProductName3 = (TextView) findViewById(R.id.tv_product_name3);
		this.mTvComName1 = (TextView) findViewById(R.id.tv_com_name1);
		this.mTvComName2 = (TextView) findViewById(R.id.tv_com_name2);
		this.mTvComName3 = (TextView) findViewById(R.id.tv_com_name3);
		
		this.mLLProduct1 = (LinearLayout) findViewById(R.id.ll_product1);
		this.mLLProduct2 = (LinearLayout) findViewById(R.id.ll_product2);
		this.mLLProduct3 = (LinearLayout) findViewById(R.id.ll_product3);
		
		this.mLLHistoryPanel = (LinearLayout) findViewById(R.id.ll_history_panel);
		this.mLLChoosePanel = (LinearLayout) findViewById(R.id.ll_choose_panel);
		
		// Each slot row holds the name, the remove button and the company name. A Button is a
		// TextView, so all three fit in one array. fillProductPanel writes entries 0 and 2, and
		// setProductPanelVisible toggles all three.
		arrLLProduct[0] = this.mLLProduct1;
		arrLLProduct[1] = this.mLLProduct2;
		arrLLProduct[2] = this.mLLProduct3;
		
		arrProductViewItem[0] = new TextView[] { this.mTvProductName1, this.mBtnRemove1, this.mTvComName1 };
		arrProductViewItem[1] = new TextView[] { this.mTvProductName2, this.mBtnRemove2, this.mTvComName2 };
		arrProductViewItem[2] = new TextView[] { this.mTvProductName3, this.mBtnRemove3, this.mTvComName3 };
	}
	
	private void refreshAgeAndSex()
	{		
		// Reads the shared static age and sex, so values changed on other screens appear here.
		// Runs from initViews and again on each onResume.
		this.mBtnAgeSelect.setText(CompareListUtils.age + "岁");
		this.mBtnSex.setmGender(CompareListUtils.sex);
	}
	
	private void initEvents()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Decodes the tab background only to learn its height. It then posts margins from
				// -height up to 0 in steps of 2, 10 ms apart. A height of 60 gives 31 messages
				// over about 310 ms.
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.contrast_tab_bg);
				int height = bm.getHeight();
				for (int i = -height; i <= 0; i += 2)
				{
					Message msg = slideHandler.obtainMessage();
					msg.arg1 = i;
					slideHandler.sendMessage(msg);
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
		
		this.mBtnCompare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 判断 是否过期
				String message = LoginConstant.isExpired(getApplicationContext());
				// 在有效日期范围呢
				if (message == null)
				{
					// 对比按钮
					int age = Integer.parseInt(mBtnAgeSelect.getText().toString().replace("岁", ""));
					int sex = mBtnSex.ismGender() ? 1 : 0;
					try
					{
						CompareListUtils.startCompare(mInstance, age, sex);
					}
					catch (SQLException e)
					{
						// A failed comparison is only printed, and the user stays on this screen.
						e.printStackTrace();
					}
				}
				else
				{
					// 在无效日期范围内, 回到购买页面
					ViewHelper.showToast(ContrastActivity.this, message);
					ViewHelper.forwardPay(ContrastActivity.this);
					return;
				}
			}
		});
		
		this.mLvHistory.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			// Set by onScroll on every scroll. It is true while the last row is on screen.
			private boolean isLast = false;
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// A page loads only when all three hold: the list sits at its end, more rows may
				// exist, and a fling begins.
				if (isLast && isHasNext && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
				{
					// Posting through a new Handler queues the load on the looper of the calling
					// thread, which runs after this callback returns.
					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							String year = mBtnYearSelect.getText().toString();
							String month = mBtnMonthSelect.getText().toString();
							
							if (month.length() == 1)
							{
								month = "0" + month;
							}
							
							try
							{
								// The offset is the number of rows already shown. With 10 rows
								// loaded, this asks for rows 10 to 19 of the selected month.
								List<CompareHistory> list = mCompareDao.query(year, month, mHistoryAdapter.getCount(), PAGE_SIZE);
								if (list != null && list.size() > 0)
								{
									mAllHistory.addAll(list);
									// A short page ends paging. An empty page leaves isHasNext as
									// it was.
									isHasNext = list.size() == PAGE_SIZE;
								}
								mHistoryAdapter.notifyDataSetChanged();
							}
							catch (SQLException e)
							{
								e.printStackTrace();
								Log.e(TAG, e.getMessage());
							}
						}
					});
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount)
				{
					this.isLast = true;
				}
				else
				{
					this.isLast = false;
				}
			}
		});
		
		this.mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					Log.d("", "mLvHistory");
					CompareHistory bean = mAllHistory.get(position);
					// Stored product codes are separated by commas. Each code is looked up, given
					// its category codes and put at its position in the bean before the comparison
					// opens.
					String[] codeArr = bean.getProductCodes().split(",");
					for (int i = 0; i < codeArr.length; i++)
					{
						Product p = mProductDao.findProductByProductCode(codeArr[i]);
						List<String> productCategory =  mDictDao.getProductCategorCode(p.getDicProductTypeCode());
						p.setTypeCodeList(productCategory);
						
						bean.putProduct(i, p);
					}
					CompareListUtils.startCompareActivity(mInstance, bean);
				}
				catch (Exception e)
				{
					// Any failure in the lookups is only printed, and the comparison screen is not
					// opened.
					e.printStackTrace();
				}
			}
		});
		
		this.mBtnSex.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies the view's gender state into the shared static after the click, so other
				// screens and onResume see it.
				CompareListUtils.sex = mBtnSex.ismGender();
			}
		});
		
		this.mBtnAgeSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(mInstance);
				dialog.setTitle("选择年龄");
				// Turns the shown age back into its array index, so "35岁" becomes 34, following
				// the layout of mAgeArray.
				int checkedItem = Integer.parseInt(mBtnAgeSelect.getText().toString().replace("岁", "")) - 1;
				
				dialog.setSingleChoiceItems(mAgeArray, checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String checkAge = mAgeArray[which];
						mBtnAgeSelect.setText(checkAge);
						// Also stores the age in the shared static, so refreshAgeAndSex shows it
						// again after this screen resumes.
						CompareListUtils.age = Integer.parseInt(checkAge.replace("岁", ""));
						dialog.dismiss();
					}
				});
				
				dialog.show();
			}
		});
		
		this.mBtnYearSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(mInstance);
				dialog.setTitle("选择年");
				// 年份数组按降序排列, 不能使用二分查找
				int checkedItem = Arrays.asList(mYearArray).indexOf(mBtnYearSelect.getText().toString());
				dialog.setSingleChoiceItems(mYearArray, checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Choosing a year reloads the history at once. The finally block closes
						// the dialog even when the query fails.
						mBtnYearSelect.setText(mYearArray[which]);
						
						try
						{
							reloadHistory();
						}
						catch (SQLException e)
						{
							e.printStackTrace();
						}
						finally
						{
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
		
		this.mBtnMonthSelect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder dialog = new AlertDialog.Builder(mInstance);
				dialog.setTitle("选择月");
				// The button text is the plain number 1 to 12, so subtracting 1 gives its index in
				// mMonthArray.
				int checkedItem = Integer.parseInt(mBtnMonthSelect.getText().toString()) - 1;
				
				dialog.setSingleChoiceItems(mMonthArray, checkedItem, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Choosing a month reloads the history at once for the year that is
						// showing, and the dialog closes either way.
						mBtnMonthSelect.setText(mMonthArray[which]);
						
						try
						{
							reloadHistory();
						}
						catch (SQLException e)
						{
							e.printStackTrace();
						}
						finally
						{
							dialog.dismiss();
						}
					}
				});
				
				dialog.show();
			}
		});
		
		this.mLLProduct1.setOnClickListener(this);
		this.mLLProduct2.setOnClickListener(this);
		this.mLLProduct3.setOnClickListener(this);
		
		this.mRbCompare.setOnClickListener(this);
		this.mRbHistory.setOnClickListener(this);
		
		this.mBtnRemove1.setOnClickListener(this);
		this.mBtnRemove2.setOnClickListener(this);
		this.mBtnRemove3.setOnClickListener(this);
	}
	
	/**
	 * 重新加载历史记录
	 * @throws SQLException 
	 */
	private void reloadHistory() throws SQLException
	{
		// Builds the query key from the buttons. A month of "7" is padded to "07" to match the
		// format initData uses.
		String year = this.mBtnYearSelect.getText().toString();
		String month = mBtnMonthSelect.getText().toString();
		if (month.length() == 1)
		{
			month = "0" + month;
		}
		
		// Clears the adapter's list and mAllHistory, so rows from the previous month cannot stay
		// behind.
		if (mHistoryAdapter != null && mHistoryAdapter.getmAllHistory() != null)
		{
			mHistoryAdapter.getmAllHistory().clear();
			mAllHistory.clear();
		}
		
		// Paging is reset before the first page of the new month loads at offset 0.
		isHasNext = true;
		List<CompareHistory> list = this.mCompareDao.query(year, month, 0, PAGE_SIZE);
		if (list != null && list.size() > 0)
		{
			mAllHistory.addAll(list);
			// Rebinds the adapter to mAllHistory only when rows came back.
			mHistoryAdapter.setmAllHistory(mAllHistory);
		}
		// An empty month refreshes the list too, which then shows no rows.
		mHistoryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Created as a field, so it is bound to the main looper. The slide thread can then resize
	 * views through it.
	 */
	final Handler slideHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The message's arg1 becomes the tab group's top margin. Each message builds new
			// layout params centred horizontally, which replace any params set before.
			int top = msg.arg1;
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			ll.topMargin = top;

			ll.addRule(RelativeLayout.CENTER_HORIZONTAL);
			mRgTab.setLayoutParams(ll);
		}
	};

	@Override
	public void onClick(View v)
	{
		// One handler serves the three slot panels, their remove buttons and both tabs.
		switch (v.getId())
		{
			case R.id.ll_product1:
				handleProductClick(mTvProductName1, mBtnRemove1, 0);
				break;
			case R.id.btn_remove1:
				removeProductClick(0);
				break;
			case R.id.ll_product2:
				handleProductClick(mTvProductName2, mBtnRemove2, 1);
				break;
			case R.id.btn_remove2:
				removeProductClick(1);
				break;
			case R.id.ll_product3:
				handleProductClick(mTvProductName3, mBtnRemove3, 2);
				break;
			case R.id.btn_remove3:
				removeProductClick(2);
				break;
			case R.id.tab_compare:
				this.mLLHistoryPanel.setVisibility(View.GONE);
				this.mLLChoosePanel.setVisibility(View.VISIBLE);
				break;
			// The history is reloaded for the current year and month every time this tab is
			// selected.
			case R.id.tab_history:
				this.mLLHistoryPanel.setVisibility(View.VISIBLE);
				this.mLLChoosePanel.setVisibility(View.GONE);
				
				try{
					this.reloadHistory();
				}catch(SQLException e){
					e.printStackTrace();
				}
				break;
		}
	}
	
	public void handleProductClick(TextView productNameView, Button btnRemove, int index)
	{
		// An invisible name view marks an empty slot. That opens the product picker with the slot
		// index, the age without its suffix and the sex as "1" or "0". Tapping a filled slot only
		// toggles its remove button.
		if (productNameView.getVisibility() == View.INVISIBLE)
		{
			Intent intent = new Intent(this, ContrastSelectProdcutActivity.class);
			intent.putExtra(ContrastActivity.CHOOSE_INDEX_KEY, index);
			intent.putExtra(ContrastActivity.CHOOSE_AGE_KEY, this.mBtnAgeSelect.getText().toString().replace("岁", ""));
			intent.putExtra(ContrastActivity.CHOOSE_SEX_KEY, this.mBtnSex.ismGender() ? "1" : "0");
			this.startActivityForResult(intent, REQUEST_CHOOSE_PRODUCT);
		}
		else
		{
			btnRemove.setVisibility(btnRemove.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_PRODUCT && resultCode == RESULT_OK && data != null)
		{
			// The slot index comes back in the result, defaulting to 0. The product itself is read
			// from CompareListUtils, not from the intent.
			int index = data.getIntExtra(CHOOSE_INDEX_KEY, 0);
			Product p = CompareListUtils.get(index);
			
			if (p != null)
			{
				this.setProductPanelVisible(index, View.VISIBLE);
				this.fillProductPanel(index, p);
			}
			else
			{
				// A null product in that slot is shown as "already added".
				ViewHelper.showToast(getApplicationContext(), "此产品已经添加");
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		// Redraws from the shared state before super.onResume.
		this.refreshAgeAndSex();
        
		// For each of the three slots, a stored product is shown. An empty slot is hidden and
		// removed from CompareListUtils.
		for (int i = 0; i < 3; i++)
        {
        	Product p = CompareListUtils.get(i);
           	this.fillProductPanel(i, p);
           	
        	if (p == null)
        	{
        		this.setProductPanelVisible(i, View.INVISIBLE);
        		CompareListUtils.remove(i);
        	}
        }
		
		super.onResume();
	}
	
	private void fillProductPanel(int index, Product p)
	{
		// A null product leaves the slot untouched, and callers hide it themselves. Otherwise the
		// slot shows the product's short name and company name.
		if (p != null)
		{
			this.arrProductViewItem[index][0].setText(p.getProductAbbName());
			this.arrProductViewItem[index][2].setText(p.getCompanyOwerCom().getComName());
			this.setProductPanelVisible(index, View.VISIBLE);
		}
	}
	
	private void removeProductClick(final int index)
	{
		// The slot is hidden and cleared in CompareListUtils only on confirm. Cancel leaves
		// everything as it was.
		String msg = this.getResources().getString(R.string.alert_remove_msg);
		VDialog dialog = new VDialog(this, msg);
		dialog.setVDialogOnClickListener(new VDialog.VDialogClickListener()
		{
			@Override
			public void onConfirmListener()
			{
				setProductPanelVisible(index, View.INVISIBLE);
				CompareListUtils.remove(index);
			}
			
			@Override
			public void onCancelListener()
			{
			}
		});
		dialog.show();
	}

	/**
	 * These are field initializers, so both arrays exist before onCreate fills them in initViews.
	 * Each holds three slots.
	 */
	private TextView[][] arrProductViewItem = new TextView[3][3];	
	private LinearLayout[] arrLLProduct = new LinearLayout[3];
	
	private void setProductPanelVisible(int index, int v)
	{
		// INVISIBLE selects the empty background and any other value selects the filled one.
		// handleProductClick checks for exactly INVISIBLE to find empty slots, so hide slots with
		// INVISIBLE and not GONE.
		int bg = v == View.INVISIBLE ? R.drawable.contrast_choose_empty : R.drawable.contrast_choose_bg;
		this.arrLLProduct[index].setBackgroundResource(bg);
		for (int i = 0; i < this.arrProductViewItem[index].length; i++)
		{
			this.arrProductViewItem[index][i].setVisibility(v);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Back goes to the home screen through ViewHelper. super is not called, so the default
		// back action does not run.
		ViewHelper.backHomeScreen(this);
	}
}
