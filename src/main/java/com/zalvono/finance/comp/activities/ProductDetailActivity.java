/*
 * Displays one product that arrives as a serialized extra, adds data from the local database, and
 * offers actions for fee calculation, sample and clause screens, favorites and comparison.
 * onCreate reads the product and builds every DAO on one DBHelper. It fills in the clause and case
 * text and binds pay-mode and type data. Then it inflates the content layout into
 * ll_productdetail, increments the hit count, logs the view and calls init. init fills the views
 * from mProduct and wires all listeners. Buttons that launch screens are disabled when tapped and
 * re-enabled in onResume. isPresence and isBottomBarHidden are the only state that changes after
 * setup.
 */
package com.zalvono.finance.comp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.Clause;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Favorites;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IClauseDao;
import com.zalvono.finance.comp.beans.dao.IDictionaryDao;
import com.zalvono.finance.comp.beans.dao.IFavoritesDao;
import com.zalvono.finance.comp.beans.dao.IProductDao;
import com.zalvono.finance.comp.beans.dao.impl.ClauseDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.DictionaryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.FavoritesDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.PayModeDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.util.CompareListUtils;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.LoginConstant;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity {

	private DBHelper dbHelper;
	private IFavoritesDao favoritesDao;
	private IClauseDao clauseDao;
	private IDictionaryDao dictDao;
	private PayModeDaoImpl paymodeDao;
	private IProductDao productDao;
	private TextView btn_favorites; // 收藏
	private TextView btn_contrast; // 对比
	private ImageButton btn_cal; // 计算费率
	private LinearLayout ll_productdetail;
	private ScrollView sc_view;

	private TextView tv_productname;
	private TextView tv_company;
	private TextView tv_producttype;
	private TextView tv_prevent;
	private TextView tv_liability;
	private TextView tv_feature;
	private TextView tv_age;
	private TextView tv_payment;
	private TextView tv_benefitType;
	private TextView tv_gender;
	private TextView tv_grade;
	private TextView tv_occupation;
	private TextView tv_period;
	private TextView tv_payPeriod;
	private TextView tv_age_grade;

	private Button btn_provision;
	private Button btn_sample;

	/**
	 * Maps each label id to the value TextView that the label shows or hides. It is filled in init
	 * and read by itemClickListener.
	 */
	private Map<Integer, TextView> map;
	private LinearLayout ll_control_bottom;

	private View view;

	private Product mProduct;

	/**
	 * True while a favorites row exists for this product. It is set from isExistFavorite in init
	 * and flipped on each toggle, which keeps the button label in step with the DAO calls.
	 */
	private boolean isPresence = false;
	/**
	 * Tracks the bottom bar's visibility so that each ACTION_UP on the scroll view can flip it.
	 */
	private boolean isBottomBarHidden = false;
	private Favorites favorites;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.productdetailactivity);
		Intent intent = getIntent();
		// Requires the intent to carry extras with a Product under "t_product". If the intent has
		// no extras, getExtras() returns null and this line throws.
		mProduct = (Product) intent.getExtras().getSerializable("t_product");
		dbHelper = new DBHelper(this);
		favoritesDao = new FavoritesDaoImpl(dbHelper);
		clauseDao = new ClauseDaoImpl(dbHelper);
		dictDao = new DictionaryDaoImpl(dbHelper);
		productDao = new ProductDaoImpl(dbHelper);
		paymodeDao = new PayModeDaoImpl(dbHelper);
		// Clause and case text are looked up by product code. When no row matches, the product
		// keeps whatever values it arrived with.
		Clause clause = clauseDao.findClause(mProduct.getProductCode());
		if (clause != null) {
			mProduct.setProductCase(clause.getProductCase());
			mProduct.setProductClause(clause.getProductClause());
		}
		// Both bindings run before init, which reads mProduct to fill the views.
		CompareListUtils.bindPayMode(paymodeDao, mProduct, 0, 0);
		CompareListUtils.bindType(dictDao, mProduct);
		ll_productdetail = (LinearLayout) findViewById(R.id.ll_productdetail);
		ll_control_bottom = (LinearLayout) findViewById(R.id.ll_control_bottom);

		// Inflated with no parent and then added to ll_productdetail. Content fields are therefore
		// looked up through view, not through the activity.
		view = View.inflate(this, R.layout.productdetail_content, null);
		ll_productdetail.addView(view);
		// Runs each time onCreate runs, including when the activity is recreated, so the hit count
		// and view log can grow more than once per visit.
		productDao.increaseHitNum(mProduct.getProductCode());
		SysUtils.saveLog(this, SysUtils.LogTypeCode.VIEW_PRODUCT_INFO, mProduct.getProductCode());	
		init();
	}

	public void init() {
		ViewHelper.initBackButton(this);
		btn_favorites = (TextView) findViewById(R.id.btn_favorites);
		btn_contrast = (TextView) findViewById(R.id.btn_contrast);
		btn_cal = (ImageButton) findViewById(R.id.btn_cal);
		// sc_view and the value fields come from the inflated content, while the favorites,
		// compare and fee buttons come from the activity layout.
		sc_view = (ScrollView) view.findViewById(R.id.sc_view);
		tv_productname = (TextView) view
				.findViewById(R.id.tv_productdetail_productname);
		tv_company = (TextView) view.findViewById(R.id.tv_productdetail_company);
		tv_producttype = (TextView) view
				.findViewById(R.id.tv_productdetail_producttype);
		tv_prevent = (TextView) view.findViewById(R.id.tv_productdetail_prevent);
		tv_liability = (TextView) view
				.findViewById(R.id.tv_productdetail_liability);
		tv_feature = (TextView) view.findViewById(R.id.tv_productdetail_feature);
		tv_age = (TextView) view.findViewById(R.id.tv_productdetail_age);
		tv_payment = (TextView) view.findViewById(R.id.tv_productdetail_payment);
		tv_benefitType = (TextView) view
				.findViewById(R.id.tv_productdetail_benefitType);
		tv_gender = (TextView) view.findViewById(R.id.tv_productdetail_gender);
		tv_grade = (TextView) view.findViewById(R.id.tv_productdetail_grade);
		tv_occupation = (TextView) view
				.findViewById(R.id.tv_productdetail_occupation);
		tv_period = (TextView) view.findViewById(R.id.tv_productdetail_period);
		tv_payPeriod = (TextView) view
				.findViewById(R.id.tv_productdetail_pay_period);
		tv_age_grade = (TextView) view
				.findViewById(R.id.tv_productdetail_age_grade);

		btn_provision = (Button) view.findViewById(R.id.btn_provision);
		btn_sample = (Button) view.findViewById(R.id.btn_sample);

		// Each id here is also in resArr below, so every label registered there has a value view
		// in the map.
		map = new HashMap<Integer, TextView>();
		map.put(R.id.lbl_productdetail_productname, tv_productname);
		map.put(R.id.lbl_productdetail_company, tv_company);
		map.put(R.id.lbl_productdetail_catagory, tv_producttype);
		map.put(R.id.lbl_productdetail_feature, tv_feature);
		map.put(R.id.lbl_productdetail_liability, tv_liability);
		map.put(R.id.lbl_productdetail_prevent, tv_prevent);
		map.put(R.id.lbl_productdetail_age, tv_age);
		map.put(R.id.lbl_productdetail_payment, tv_payment);
		map.put(R.id.lbl_productdetail_benefitType, tv_benefitType);
		map.put(R.id.lbl_productdetail_gender, tv_gender);
		map.put(R.id.lbl_productdetail_grade, tv_grade);
		map.put(R.id.lbl_productdetail_period, tv_period);
		map.put(R.id.lbl_productdetail_pay_period, tv_payPeriod);
		map.put(R.id.lbl_productdetail_occupation, tv_occupation);
		map.put(R.id.lbl_productdetail_age_grade, tv_age_grade);

		int[] resArr = { R.id.lbl_productdetail_productname,
				R.id.lbl_productdetail_company, R.id.lbl_productdetail_catagory,
				R.id.lbl_productdetail_feature, R.id.lbl_productdetail_liability,
				R.id.lbl_productdetail_prevent, R.id.lbl_productdetail_age,
				R.id.lbl_productdetail_payment, R.id.lbl_productdetail_benefitType,
				R.id.lbl_productdetail_gender, R.id.lbl_productdetail_grade,
				R.id.lbl_productdetail_pay_period, R.id.lbl_productdetail_period,
				R.id.lbl_productdetail_occupation, R.id.lbl_productdetail_age_grade };
		// Every label toggles its own value view through itemClickListener.
		for (int i = 0; i < resArr.length; i++) {
			TextView itemView = (TextView) findViewById(resArr[i]);
			itemView.setOnClickListener(itemClickListener);
		}

		tv_gender.setText(mProduct.getGender());

		// One entry is shown as is. Two entries are shown as lower~higher, and any entry
		// containing 天 or 日 counts as 0. For example, ["60", "30天"] gives 60 and 0, so 60 < 0
		// fails and the text becomes "30天~60". A null list, an empty list or more than two entries
		// leaves tv_age untouched.
		List<String> ageList = mProduct.getAgeList();
		if (ageList != null && ageList.size() > 0) {
			String age0 = ageList.get(0);
			if (ageList.size() == 1) {
				tv_age.setText(age0);
			} else if (ageList.size() == 2) {
				String age1 = ageList.get(1);
				int age0Int = 0, age1Int = 0;
				age0Int = age0.indexOf("天")==-1&&age0.indexOf("日")==-1?Utils.getIntFromStr(age0):0;
				age1Int = age1.indexOf("天")==-1&&age1.indexOf("日")==-1?Utils.getIntFromStr(age1):0;
				if (age0Int < age1Int) {
					tv_age.setText(age0 + "~" + age1);
				} else {
					tv_age.setText(age1 + "~" + age0);
				}
			}
		}

		// Each of these views shows one of the product's lists, joined by "、".
		TextView collectionTextView[] = { tv_payment, tv_benefitType,
				tv_grade, tv_occupation, tv_payPeriod, tv_period, tv_producttype,
				tv_age_grade };

		for (int i = 0; i < collectionTextView.length; i++) {
			TextView tv = collectionTextView[i];

			// This starting value is always replaced, because each of the eight ids in
			// collectionTextView has its own case.
			List<String> list = mProduct.getBenefitTypeList();
			switch (tv.getId()) {
			case R.id.tv_productdetail_payment:
				list = mProduct.getPayList();
				break;
			case R.id.tv_productdetail_benefitType:
				list = mProduct.getBenefitTypeList();
				break;
			case R.id.tv_productdetail_grade:
				list = mProduct.getGradeList();
				break;
			case R.id.tv_productdetail_occupation:
				list = mProduct.getOccupationList();
				break;
			case R.id.tv_productdetail_pay_period:
				list = mProduct.getPayPeriodList();
				Log.d("", "list==1="+list);
				break;
			case R.id.tv_productdetail_period:
				list = mProduct.getPeriodList();
				break;
			case R.id.tv_productdetail_producttype:
				list = mProduct.getTypeStrList();
				Log.d("", "TypeCode="+list);
				break;
			case R.id.tv_productdetail_age_grade:
				list = mProduct.getAgeGradeList();
				break;
			default:
				break;
			}
			// Each entry is trimmed and separated by "、", so ["A ", " B"] becomes "A、B". A null or
			// empty list leaves the view's text as the layout set it.
			StringBuilder sb = new StringBuilder();
			if (list != null && list.size() > 0) {
				int len = list.size();
				for (int k = 0; k < len; k++) {
					String value = list.get(k);
					sb.append(value.trim());
					if (k < len - 1) {
						sb.append("、");
					}
				}
				tv.setText(sb.toString());
			}
		}

		tv_productname.setText(mProduct.getProductName());
		int drawableId = R.drawable.ico_attach;
		// Only the exact value "是" selects icon_main; any other value, including null, keeps
		// ico_attach.
		if ("是".equals(mProduct.getMain())) {
			drawableId = R.drawable.icon_main;
		}
		tv_productname.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0,
				0);
		tv_productname.setCompoundDrawablePadding(5);

		// getCompanyOwerCom() must return a non-null company here.
		tv_company.setText(mProduct.getCompanyOwerCom().getComName());

		String productCharacter = mProduct.getProductCharacter();

		// The regex matches a literal backslash followed by n, so stored text such as a\nb (four
		// characters) is shown on two lines.
		if (!TextUtils.isEmpty(productCharacter)) {
			productCharacter = productCharacter.replaceAll("\\\\n", "\n");
		}

		tv_feature.setText(productCharacter);

		String otherLiability = mProduct.getOtherLiability();
		if (!TextUtils.isEmpty(otherLiability)) {
			otherLiability = otherLiability.replaceAll("\\\\n", "\n");
		}
		tv_prevent.setText(otherLiability);

		String liability = mProduct.getLiability();
		if (!TextUtils.isEmpty(liability)) {
			liability = liability.replaceAll("\\\\n", "\n");
		}
		tv_liability.setText(liability);

		String productCase = mProduct.getProductCase();
		if (!TextUtils.isEmpty(productCase)) {
			productCase = productCase.replaceAll("\\\\n", "\n");
		}

		// Products with base number "formula_no" only get a toast, and the button stays enabled.
		// Otherwise the button is disabled until onResume. A non-null expiry message shows a toast
		// and forwards to payment; with no message, the calculator opens with the product and, if
		// present, the company name.
		btn_cal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if("formula_no".equals(mProduct.getBaseNum())){
					ViewHelper.showToast(ProductDetailActivity.this, "该产品没有费率");
				}else{
					btn_cal.setEnabled(false);
					String expiredTips = LoginConstant.isExpired(getApplicationContext());
					if(expiredTips!=null){
						ViewHelper.showToast(ProductDetailActivity.this, expiredTips);
						ViewHelper.forwardPay(ProductDetailActivity.this);
					}else{
						Intent intent = new Intent(ProductDetailActivity.this,CalculateFeeActivity.class);
						Company company = mProduct.getCompanyOwerCom();
						if (company != null) {
							intent.putExtra("com_abb_name", company.getComName());
						}
						intent.putExtra("t_product", mProduct);
						startActivity(intent);
					}
				}
			}
		});
		
		// The sample button and its spacer are hidden when the case text is empty or is the
		// literal string "null". The listener below is then never attached.
		String sample = mProduct.getProductCase();
		if (TextUtils.isEmpty(sample) || "null".equals(sample)){
			findViewById(R.id.ll_spacing).setVisibility(View.GONE);
			btn_sample.setVisibility(View.GONE);
		}else{
			btn_sample.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled until onResume re-enables it, so repeated taps do not open several
					// sample screens.
					btn_sample.setEnabled(false);
					String sample = mProduct.getProductCase();
					if (TextUtils.isEmpty(sample)) {
						ViewHelper
								.showFailureToast(ProductDetailActivity.this, "该产品暂无案例");
					} else {
						Intent intent = new Intent(ProductDetailActivity.this,
								ProductSampleActivity.class);
						intent.putExtra("sample", sample);
						startActivity(intent);
					}
				}

			});
		}
		

		// Unlike the sample button, this one is always shown. It is disabled only when a clause
		// exists and the screen is actually launched.
		btn_provision.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String clause = mProduct.getProductClause();
				if (TextUtils.isEmpty(clause) || "null".equals(clause)) {
					ViewHelper.showFailureToast(ProductDetailActivity.this, "该产品暂无条款");
				} else {
					btn_provision.setEnabled(false);
					Intent intent = new Intent();
					intent.setClass(ProductDetailActivity.this,
							ProductProvisionActivity.class);
					intent.putExtra("provision", clause);
					startActivity(intent);
				}

			}
		});

		// 根据数据库是否有这条记录，如果有这条记录就显示取消收藏，否则显示添加到收藏
		favorites = isExistFavorite();
		if (favorites != null) {
			btn_favorites.setTextColor(getResources().getColor(R.color.orange));
			btn_favorites.setText(R.string.productdetail_btn_favorites_cancel);
			isPresence = true;
		} else {
			isPresence = false;
		}
		// Toggles on ACTION_DOWN and returns false, so the touch is not consumed here. Deletion is
		// keyed by product code alone. A new row stores the product code, the current time, 1 and
		// LoginConstant.userId, which must parse as a long or parseLong throws.
		btn_favorites.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isPresence) {
						favoritesDao.deleteFavorites(mProduct.getProductCode());
						isPresence = false;
						btn_favorites.setTextColor(getResources().getColor(
								R.color.gray2));
						btn_favorites.setText(R.string.productdetail_btn_favorites);
						ViewHelper.showToast(ProductDetailActivity.this, "已取消收藏");
					} else {
						Favorites favorites = new Favorites(mProduct
								.getProductCode(), new Date(),
								1, Long
										.parseLong(LoginConstant.userId));
						favoritesDao.saveFavorites(favorites);
						btn_favorites.setTextColor(getResources().getColor(
								R.color.orange));
						btn_favorites
								.setText(R.string.productdetail_btn_favorites_cancel);
						isPresence = true;
						ViewHelper.showToast(ProductDetailActivity.this, "已添加到收藏");
						SysUtils.saveLog(ProductDetailActivity.this, SysUtils.LogTypeCode.ADD_FAVORITE, mProduct.getProductCode());	
					}

				}
				return false;
			}

		});
		// contains returns -1 when the product is not in the compare list; any other value marks
		// it as already added.
		if (CompareListUtils.contains(mProduct) != -1) {
			btn_contrast.setTextColor(getResources().getColor(R.color.orange));
			btn_contrast.setText("取消对比");
		}
		btn_contrast.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles, as for btn_favorites. An index of -1 means the product
				// is not in the compare list; otherwise the entry at that index is removed.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					return false;
				}
				int index = CompareListUtils.contains(mProduct);
				if (index != -1) {
					CompareListUtils.remove(index);
				} else {
					CompareListUtils.addProduct(mProduct, ProductDetailActivity.this);
				}
				// addProduct refuses a fourth product, so the label follows the list.
				if (CompareListUtils.contains(mProduct) != -1) {
					btn_contrast.setTextColor(getResources().getColor(R.color.orange));
					btn_contrast.setText("取消对比");
				} else {
					btn_contrast.setTextColor(getResources().getColor(R.color.gray2));
					btn_contrast.setText("添加对比");
				}
				return false;
			}
		});

		// Every ACTION_UP, including the one ending a scroll, flips the bottom bar and
		// isBottomBarHidden. Passing the event on to sc_view.onTouchEvent keeps scrolling
		// working.
		sc_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (isBottomBarHidden) {
						isBottomBarHidden = false;
						ll_control_bottom.setVisibility(LinearLayout.VISIBLE);
					} else {
						isBottomBarHidden = true;
						ll_control_bottom.setVisibility(LinearLayout.GONE);
					}
					break;
				}
				return sc_view.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * Flips the value view between VISIBLE and GONE. Only the label ids from resArr use this
	 * listener, and all of them are keys in map, so tv is found for each.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView tv = map.get(v.getId());
			if (tv.getVisibility() == View.GONE) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	protected void onResume() {
		// Re-enables the buttons that their click handlers disabled before launching another
		// screen. This runs after onCreate, so the three fields are already set.
		btn_cal.setEnabled(true);
		btn_provision.setEnabled(true);
		btn_sample.setEnabled(true);
		super.onResume();
	}

	/**
	 * Returns the favorites row for this product's code, or null when there is none. init treats
	 * null as not favorited.
	 */
	public Favorites isExistFavorite() {
		return favoritesDao.findFavoritesByProductCode(mProduct
				.getProductCode());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		favoritesDao = null;
		dbHelper = null;
		btn_favorites = null;
		btn_contrast = null;
		ll_productdetail = null;
		view = null;
		tv_productname = null;
		tv_company = null;
		tv_producttype = null;
		tv_prevent = null;
		tv_liability = null;
		btn_provision = null;
		favorites = null;
	}
}
