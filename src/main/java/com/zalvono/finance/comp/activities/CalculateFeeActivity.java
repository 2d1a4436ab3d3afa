/*
 * Runs a fee calculator for one insurance product taken from the launching Intent. initData splits
 * the product's underscore-separated condition formula into tokens, keeps one FeeConditionMap per
 * token and links each known token to a chooser view filled from the product's PayMode rows. It
 * must run before updateInsured, because it fills mFeeConditionList, ageArr and the per-type
 * lists. updateInsured runs again whenever age, gender, copy count or a chooser changes: it
 * substitutes every condition's current value into the formula, prefixes the product code and
 * looks up a per-copy fee. That fee and the base amount are multiplied by the copy count and shown
 * according to the product's calc type; the add button saves age and gender in CompareListUtils
 * before adding the product.
 */
package com.zalvono.finance.comp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvono.finance.comp.R;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.FeeConditionMap;
import com.zalvono.finance.comp.beans.PayMode;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IPayModeDao;
import com.zalvono.finance.comp.beans.dao.impl.DictionaryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.PayModeDaoImpl;
import com.zalvono.finance.comp.beans.param.PayModeParam;
import com.zalvono.finance.comp.util.CompareListUtils;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.SysUtils;
import com.zalvono.finance.comp.util.Utils;
import com.zalvono.finance.comp.util.ViewHelper;
import com.zalvono.finance.comp.view.VNumericKeyBoard;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 险种费用推算页面
 */
public class CalculateFeeActivity extends BaseActivity {

	/**
	 * Set in initData from the "t_product" extra and read by every later method, so initData
	 * assumes the extra is present.
	 */
	private Product mProduct;

	private TextView tvProductName;
	private CheckBox cbGender;
	private Button btnAge;
	private Button btnPeriod, btnPay, btnGrade, btnAgeGrade, btnPayPeriod,
			btnOccupation, btnBenefitType;
	private TextView tvInsured;
	private EditText etCopyNum;
	private TextView tvFee;

	/**
	 * Default age; initData lowers it to 8 for products with type code "4", and then clamps it
	 * into the product's age range when one is defined.
	 */
	private int mAge = 30;
	/**
	 * Holds a GenderCode ordinal, not a label, and that number is put straight into the search
	 * formula.
	 */
	private int mGender = 0;

	private Button btnCancel;
	private Button btnAddContrast;

	/**
	 * One entry per formula token, in formula order; it stays null when the condition formula is
	 * empty, which updateInsured checks.
	 */
	private List<FeeConditionMap> mFeeConditionList;

	/**
	 * Created on the first touch of the copy-count field and reused after that.
	 */
	private VNumericKeyBoard mKeyBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculate_fee);
		// The order is required: views must be found before listeners are bound, and initData must
		// fill the conditions before updateInsured reads them. Any exception is only printed,
		// which can leave the screen half set up.
		try {
			initViews();
			initEvents();
			initData(); // 初始化查询条件数据
			updateInsured(); // 更新保额数据内容
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		tvProductName = (TextView) findViewById(R.id.tv_product_name);

		cbGender = (CheckBox) findViewById(R.id.cb_gender);
		btnAge = (Button) findViewById(R.id.btn_age);
		btnPeriod = (Button) findViewById(R.id.btn_period);
		btnPay = (Button) findViewById(R.id.btn_pay);
		btnGrade = (Button) findViewById(R.id.btn_grade);
		btnAgeGrade = (Button) findViewById(R.id.btn_age_grade);
		btnPayPeriod = (Button) findViewById(R.id.btn_pay_period);
		btnOccupation = (Button) findViewById(R.id.btn_occupation);
		btnBenefitType = (Button) findViewById(R.id.btn_benefit_type);
		tvInsured = (TextView) findViewById(R.id.tv_insured);
		tvFee = (TextView) findViewById(R.id.tv_fee);
		etCopyNum = (EditText) findViewById(R.id.et_copy_num);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnAddContrast = (Button) findViewById(R.id.btn_add);
	}

	/**
	 * 事件绑定
	 */
	private void initEvents() {

		cbGender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int gender = 0;
				// Checked means female and unchecked means male; the new ordinal is then
				// substituted for genderCode on the next lookup.
				if (cbGender.isChecked()) {
					gender = PayModeParam.GenderCode.FEMALE.ordinal();

				} else {
					gender = PayModeParam.GenderCode.MALE.ordinal();

				}
				mGender = gender;
				try {
					updateInsured();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		// Every edit to the copy count recalculates; updateInsured rejects empty or non-digit text
		// with a toast.
		etCopyNum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					updateInsured();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		});

		etCopyNum.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the numeric keyboard on ACTION_DOWN, and returning false lets the EditText
				// still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mKeyBoard == null) {
						mKeyBoard = new VNumericKeyBoard(
								CalculateFeeActivity.this, null, etCopyNum,
								etCopyNum.toString(), etCopyNum.getText().toString());
					}
					mKeyBoard.show();
				}
				return false;
			}
		});

		// Only these three buttons share clickListener; each chooser button gets its own dialog
		// listener in bindSelectBtn.
		btnAge.setOnClickListener(clickListener);
		btnCancel.setOnClickListener(clickListener);
		btnAddContrast.setOnClickListener(clickListener);
	}

	private DBHelper dbHelper;

	private IPayModeDao payModeDao;
	private List<PayMode> payList;
	private List<PayMode> payPeriodList;
	private List<PayMode> periodList;
	private List<PayMode> ageGradeList;
	private List<PayMode> occupationList;
	private List<PayMode> benefitTypeList;
	private List<PayMode> gradeList;

	private List<PayMode> genderList;


	/**
	 * Inclusive list of selectable ages as strings, built only when both ageLeft and ageRight
	 * modes exist.
	 */
	private String[] ageArr;

	/**
	 * 初始化数据，包括对搜索条件的填充
	 */
	private void initData() throws Exception {
		dbHelper = new DBHelper(this);
		payModeDao = new PayModeDaoImpl(dbHelper);

		Intent intent = getIntent();
		mProduct = (Product) intent.getSerializableExtra("t_product");

		DictionaryDaoImpl dictDao = new DictionaryDaoImpl(dbHelper);
		CompareListUtils.bindType(dictDao, mProduct);

		String companyName = intent.getStringExtra("com_abb_name");
		Log.d("", "2companyName=" + companyName + ",,," + mProduct.getFeeTable());
		// When T_COMPARE_RESULT is true, the add button is hidden and the screen only calculates.
		if (intent.getBooleanExtra("T_COMPARE_RESULT", false)) {
			btnAddContrast.setVisibility(View.GONE);
		}

		// The company name from the Intent is wrapped in a new Company and attached to the
		// product, which may later be added to the compare list.
		Company companyOwerCom = new Company();
		companyOwerCom.setComName(companyName);
		mProduct.setCompanyOwerCom(companyOwerCom);		
		
		SysUtils.saveLog(this,SysUtils.LogTypeCode.CALCULATE_FEE,mProduct.getProductCode());


		mProduct.getDicProductTypeCode();
		List<String> typeList = mProduct.getTypeCodeList();
		String childType = "4";
		if (typeList.contains(childType)) {
			mAge = 8;
		}

		tvProductName.setText(mProduct.getProductAbbName());
		String conditionFormula = mProduct.getConditionFormula();
		Log.d("", "conditionFormula=" + conditionFormula);
		// With no formula, age and gender are hidden, mFeeConditionList stays null and
		// updateInsured searches with just the product code plus "_".
		if (TextUtils.isEmpty(conditionFormula)) {
			btnAge.setVisibility(View.GONE);
			cbGender.setVisibility(View.GONE);
		} else {
			// For example "age_genderCode_period" yields three tokens, each of which becomes a
			// condition below.
			String[] arr = conditionFormula.split("_");
			// All PayMode rows of the product are loaded once; getPayModeByType then filters them
			// by mode type for each chooser.
			List<PayMode> paymodeList = payModeDao.query(
					mProduct.getProductCode(), null);
			mFeeConditionList = new ArrayList<FeeConditionMap>();

			// 先检查年龄和性别
			boolean hasAge = false;
			// -1 means the formula has no genderCode token; any genderCode token sets a
			// non-negative ordinal.
			int gender = -1;
			for (int i = 0; i < arr.length; i++) {
				if ("age".equals(arr[i])) {
					hasAge = true;
				} else if ("genderCode".equals(arr[i])) {
					if (arr[i]
							.equals(PayModeParam.GenderCode.MALE)) {
						gender = PayModeParam.GenderCode.MALE
								.ordinal();
					} else if (arr[i]
							.equals(PayModeParam.GenderCode.FEMALE)) {
						gender = PayModeParam.GenderCode.FEMALE
								.ordinal();
					} else {
						gender = PayModeParam.GenderCode.ALL
								.ordinal();
					}
					Log.d("", "arr[i]=" + arr[i] + "," + gender);
				}
			}

			if (hasAge) {
				btnAge.setEnabled(true); // 年龄不为空，则可以响应事件
				btnAge.setBackgroundResource(R.drawable.bg_age);
			} else {
				btnAge.setEnabled(false);// 年龄为空，则不能点击
				btnAge.setBackgroundResource(R.drawable.age_disabled);
			}

			genderList = getPayModeByType(paymodeList, "genderCode");
			/*
			 * 首先检查conditionFormula中是否有性别值，如果没有，则显示灰色图片，不能选择性别。 其次检查数据库字典表中性别信息，
			 * 如果没有，则显示灰色图片；如果是（全部），则可以选择性别；
			 * 如果只有单一值（如：男、女），则显示对应的灰色图片，不能选择。
			 */
			if (gender == -1) {
				cbGender.setEnabled(false);
				cbGender.setBackgroundResource(R.drawable.no_gender);
			} else if (genderList == null || genderList.size() <= 0) {
				cbGender.setEnabled(false);
				cbGender.setBackgroundResource(R.drawable.no_gender);
			} else {
				// Only the first gender row decides: female-only or male-only fixes mGender and
				// locks the checkbox, ALL lets the user choose, and any other value locks it.
				String _gender = genderList.get(0).getModeValue();
				Log.d("", "_gender=" + _gender);
				if (_gender.equals(String
						.valueOf(PayModeParam.GenderCode.FEMALE.ordinal()))) {
					Log.d("", "arr[i]=女");
					mGender = PayModeParam.GenderCode.FEMALE
							.ordinal();
					cbGender.setEnabled(false);
					cbGender.setBackgroundResource(R.drawable.female_disabled);
				} else if (_gender.equals(String
						.valueOf(PayModeParam.GenderCode.MALE.ordinal()))) {
					Log.d("", "arr[i]=男");
					mGender = PayModeParam.GenderCode.MALE.ordinal();
					cbGender.setEnabled(false);
					cbGender.setBackgroundResource(R.drawable.male_disabled);
				} else if (_gender.equals(String
						.valueOf(PayModeParam.GenderCode.ALL.ordinal()))) {
					Log.d("", "arr[i]=无性别。");
					cbGender.setEnabled(true);
				} else {
					cbGender.setEnabled(false);
					cbGender.setBackgroundResource(R.drawable.no_gender);
				}
			}

			// A formula with neither age nor gender hides both controls.
			if (!hasAge && gender == -1) {
				btnAge.setVisibility(View.GONE);
				cbGender.setVisibility(View.GONE);
			}

			for (int i = 0; i < arr.length; i++) {
				String caption = FeeConditionMap.getCaption(arr[i]);
				FeeConditionMap condition = new FeeConditionMap(arr[i],
						caption, null);
				mFeeConditionList.add(condition);
				if ("age".equals(arr[i])) {
					condition.setChooserView(btnAge);

					List<PayMode> paymodeListLeft = getPayModeByType(
							paymodeList, "ageLeft");

					List<PayMode> paymodeListRight = getPayModeByType(
							paymodeList, "ageRight");

					// The age list is built only when both bounds exist; otherwise ageArr is left
					// as it was.
					if (paymodeListLeft != null && !paymodeListLeft.isEmpty()
							&& paymodeListRight != null && !paymodeListRight.isEmpty()) {

						String leftModeValue = paymodeListLeft.get(0)
								.getModeValue();

						// 起始年龄以天/日为单位时，从0岁开始
						int start;
						// A lower bound given in days (天 or 日) starts the list at 0; otherwise the
						// number is taken with Utils.getIntNum.
						if (leftModeValue.indexOf("天")==-1&&leftModeValue.indexOf("日")==-1) {
							start = Utils.getIntNum(leftModeValue);
						} else {
							start = 0;
						}

						int end = Utils.getIntNum(paymodeListRight.get(0)
								.getModeValue());

						Log.d("", "start="+start+","+end);
						// Bounds given in reverse are swapped, so 60 and 18 become the range
						// 18..60.
						if(start>end){
							int temp = start;
							start = end;
							end = temp;
						}
						
						// Clamps the default into range: for example the default 30 with range
						// 0..17 becomes 17, and the child default 8 with range 18..60 becomes 18.
						if(mAge<start){
							mAge = start;
						}
						if(mAge>end){
							mAge = end;
						}
						
						// Inclusive size, so 18..60 gives 43 entries, "18" through "60"; the loop
						// moves start upward, so start no longer holds the lower bound afterwards.
						ageArr = new String[end - start + 1];
						int index = 0;
						while (start <= end) {
							ageArr[index++] = String.valueOf(start);
							start++;
						}
					}

				} else if ("ageGrades".equals(arr[i])) {
					// Each known token shows its row, makes its button the condition's chooser
					// view and binds a selection dialog over that mode type's values.
					findViewById(R.id.row_age_grade).setVisibility(View.VISIBLE);
					condition.setChooserView(btnAgeGrade);
					ageGradeList = getPayModeByType(paymodeList, "ageGrades");
					bindSelectBtn(btnAgeGrade, ageGradeList,
							R.string.calculate_fee_title_choose_age_grade);
				} else if ("genderCode".equals(arr[i])) {
					// The gender condition points at the checkbox, but updateInsured substitutes
					// mGender instead of reading its text.
					condition.setChooserView(cbGender);

					List<PayMode> genderList = getPayModeByType(paymodeList,
							"genderCode");

					Vector<String> v = new Vector<String>(genderList.size());
					if (genderList != null) {
						for (int j = 0; j < genderList.size(); j++) {
							String modeValue = genderList.get(j).getModeValue();
							v.add(modeValue);
						}
					}

				} else if ("grade".equals(arr[i])) {
					findViewById(R.id.row_grade).setVisibility(View.VISIBLE);
					condition.setChooserView(btnGrade);
					gradeList = getPayModeByType(paymodeList, "grade");
					bindSelectBtn(btnGrade, gradeList,
							R.string.calculate_fee_title_choose_grade);
				} else if ("occupation".equals(arr[i])) {
					findViewById(R.id.row_occupation).setVisibility(View.VISIBLE);
					condition.setChooserView(btnOccupation);
					occupationList = getPayModeByType(paymodeList, "occupation");
					bindSelectBtn(btnOccupation, occupationList,
							R.string.calculate_fee_title_choose_occupation);
				} else if ("payPeriod".equals(arr[i])) {
					Log.d("", "PayModeParam=....");
					findViewById(R.id.row_pay_period).setVisibility(View.VISIBLE);
					condition.setChooserView(btnPayPeriod);
					payPeriodList = getPayModeByType(paymodeList, "payPeriod");
					bindSelectBtn(btnPayPeriod, payPeriodList,
							R.string.calculate_fee_title_choose_pay_period);
				} else if ("payment".equals(arr[i])) {
					findViewById(R.id.row_pay).setVisibility(View.VISIBLE);
					condition.setChooserView(btnPay);
					payList = getPayModeByType(paymodeList, "payment");
					bindSelectBtn(btnPay, payList,
							R.string.calculate_fee_title_choose_pay);
				} else if ("period".equals(arr[i])) {
					findViewById(R.id.row_period).setVisibility(View.VISIBLE);
					condition.setChooserView(btnPeriod);
					periodList = getPayModeByType(paymodeList, "period");
					bindSelectBtn(btnPeriod, periodList,
							R.string.calculate_fee_title_choose_period);
				} else if ("benefitType".equals(arr[i])) {
					findViewById(R.id.row_benefit_type)
							.setVisibility(View.VISIBLE);
					condition.setChooserView(btnBenefitType);
					benefitTypeList = getPayModeByType(paymodeList,
							"benefitType");
					bindSelectBtn(btnBenefitType, benefitTypeList,
							R.string.calculate_fee_title_choose_responsibility_type);
				}
			}
		}

		// Shows mAge after any clamping, with the 岁 suffix.
		btnAge.setText(String.valueOf(mAge)+"岁");
	}

	/**
	 * 绑定选择是事件
	 * 
	 * @param btn
	 * @param list
	 * @param titleResId
	 */
	private void bindSelectBtn(final Button btn, final List<PayMode> list,
			final int titleResId) {
		// For a null or empty list the button keeps its layout text and gets no listener.
		// Otherwise its first mode value becomes the initial text, which updateInsured substitutes
		// until the user picks another value.
		if (list != null && list.size() > 0) {
			btn.setText(list.get(0).getModeValue());
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Preselects the entry that matches the button's current text, or the first
					// entry when none matches.
					int selectIndex = -1;
					String value = btn.getText().toString();
					String[] arr = new String[list.size()];
					for (int i = 0; i < arr.length; i++) {
						arr[i] = list.get(i).getModeValue();
						if (value.equals(arr[i])) {
							selectIndex = i;
						}
					}
					if (selectIndex == -1) {
						selectIndex = 0;
					}
					new AlertDialog.Builder(CalculateFeeActivity.this)
							.setTitle(titleResId)
							.setSingleChoiceItems(arr, selectIndex,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The button text is the only record of the choice;
											// updateInsured reads it back as the mode value.
											PayMode pm = list.get(which);
											btn.setText(pm.getModeValue());
											btn.setEnabled(true);
											dialog.dismiss();
											try {
												updateInsured();
											} catch (SQLException e) {
												e.printStackTrace();
											}

										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											btn.setEnabled(true);
											dialog.dismiss();
										}
									}).create().show();

				}

			});
		}

	}

	/**
	 * 选择年龄
	 */
	private void chooseAge() {
		// btnAge is disabled by clickListener while this dialog is open, and both picking an age
		// and cancelling enable it again.
		new AlertDialog.Builder(CalculateFeeActivity.this)
				.setTitle(R.string.calculate_fee_title_choose_age)
				.setItems(ageArr, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String age = ageArr[which];
						btnAge.setText(age+"岁");
						btnAge.setEnabled(true);
						// ageArr holds plain integer strings, so parseInt succeeds on every entry.
						mAge = Integer.parseInt(age);
						try {
							updateInsured();
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						btnAge.setEnabled(true);
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 更新保额（保费）数据
	 * 
	 * @throws SQLException
	 */
	private void updateInsured() throws SQLException {

		// The copy count must be all digits; "0" passes and gives zero amounts, while invalid text
		// leaves the amounts shown before.
		String copyNumStr = etCopyNum.getText().toString();
		if (TextUtils.isEmpty(copyNumStr) || !copyNumStr.matches("\\d+")) {
			ViewHelper
					.showToast(CalculateFeeActivity.this, "保险份数输入有误！");
			return;
		}

		String formula = mProduct.getConditionFormula();
		Log.i("", "FORMULA:" + formula);
		String searchFormula = formula;
		if (mFeeConditionList != null) {
			for (int i = 0; i < mFeeConditionList.size(); i++) {
				FeeConditionMap feeConditionMap = mFeeConditionList.get(i);
				String modeType = feeConditionMap.getModeType();

				// Every chooser view is a TextView subclass (Button or CheckBox), so its text can
				// be read the same way.
				String modeValue = feeConditionMap.getChooserView()
						.getText().toString();

				String gender = String.valueOf(mGender);
				// String.replace swaps every occurrence of the token; "age" is matched only as a
				// whole token, so that it leaves "ageGrades" alone. For example, formula
				// "age_genderCode_period" with age 30, gender 1 and a period button showing "20年"
				// becomes "30_1_20年". Other tokens take the text of their chooser view, so that
				// text must equal the stored mode value.
				if ("age".equals(modeType)) {
					searchFormula = searchFormula.replaceAll("(?<![^_])age(?![^_])", this.mAge + "");
				} else if ("genderCode".equals(modeType)) {
					searchFormula = searchFormula.replace("genderCode", gender);
				} else {
					searchFormula = searchFormula.replace(modeType, modeValue);
				}

			}
		}

		// The empty check uses the original formula, so a product with no conditions searches with
		// the product code and a trailing underscore.
		if (TextUtils.isEmpty(formula)) {
			searchFormula = mProduct.getProductCode() + "_";
		} else {
			searchFormula = mProduct.getProductCode() + "_" + searchFormula;
		}

		Log.i("", "SEARCH_FORMULA:" + searchFormula);

		// The returned string is parsed as a BigDecimal below, so the lookup has to give a decimal
		// string.
		String feeStr = payModeDao.getFee(mProduct.getFeeTable(), mProduct.getProductCode(), searchFormula);
		Log.i("", "FEE:" + feeStr);

		BigDecimal copyNum = new BigDecimal(copyNumStr);

		// baseNum is either one of two markers or a decimal multiplied by the copy count; for
		// example "10000" with 3 copies gives "30000".
		String baseNumStr = mProduct.getBaseNum();
		Log.d("", "baseNumStr=" + baseNumStr);
		String baseResult;
		if ("formula_m".equals(baseNumStr)) {
			baseResult = "点击查看";
		} else if ("formula_no".equals(baseNumStr)) {
			baseResult = "无";
		} else {
			baseResult = String.valueOf(new BigDecimal(baseNumStr)
					.multiply(copyNum));
		}
		// For example fee "125.50" with copy count 3 gives 376.50, since BigDecimal multiplication
		// keeps the scale 2.
		BigDecimal fee = new BigDecimal(feeStr);
		BigDecimal feeVal = fee.multiply(copyNum);
		// Opens SpecialFeeActivity for this product and disables the tapped view; onResume enables
		// it again on return.
		View.OnClickListener cl = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				Intent intent = new Intent(CalculateFeeActivity.this,
						SpecialFeeActivity.class);
				intent.putExtra("product_code", mProduct.getProductCode());
				startActivity(intent);
			}
		};
		// amountToFee shows the base amount as insured and the multiplied fee as fee; feeToAmount
		// swaps them, and any other calc type leaves both views unchanged.
		if ("amountToFee".equals(mProduct.getCalcType())) {
			/*
			 * 保额显示表达式计算的保额，保费显示金额保费计算的保费
			 */
			tvInsured.setText(baseResult);
			tvFee.setText(String.valueOf(feeVal));

			if ("点击查看".equals(baseResult)) {
				tvInsured.setOnClickListener(cl);
			}
		} else if ("feeToAmount".equals(mProduct.getCalcType())) {
			/*
			 * 保额显示期限表保额，保费显示期限保费
			 */
			tvInsured.setText(String.valueOf(feeVal));
			tvFee.setText(baseResult);

			if ("点击查看".equals(baseResult)) {
				tvFee.setOnClickListener(cl);
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_age: // 选择年龄
				// Disabled while the age dialog is open; chooseAge's listeners enable it again.
				btnAge.setEnabled(false);
				chooseAge();
				break;

			case R.id.btn_add: // 添加到对比列表
				// The current age and gender are stored in CompareListUtils before the product is
				// added. sex is true (男) only when mGender is MALE.
				CompareListUtils.age = CalculateFeeActivity.this.mAge;
				// This writes static fields, so the stored values are shared beyond this activity.
				CompareListUtils.sex = CalculateFeeActivity.this.mGender == PayModeParam.GenderCode.MALE.ordinal();
				CompareListUtils.addProduct(mProduct, CalculateFeeActivity.this);
				// Returns to the caller right after the product is added.
				finish();
				break;
			case R.id.btn_cancel: // 取消操作
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		// Enables the amount views again after the click listener disabled them before starting
		// SpecialFeeActivity.
		tvInsured.setEnabled(true);
		tvFee.setEnabled(true);
		super.onResume();
	}

	/**
	 * 通过字段类型获取支付方式
	 * 
	 * @param paymodeList
	 * @param modeType
	 * @return
	 */
	public List<PayMode> getPayModeByType(List<PayMode> paymodeList,
			String modeType) {
		// Returns a new list in source order, empty when nothing matches, so callers get an empty
		// list rather than null for a missing type.
		ArrayList<PayMode> list = new ArrayList<PayMode>();

		for (int i = 0; i < paymodeList.size(); i++) {
			PayMode payMode = paymodeList.get(i);
			if (modeType.equals(payMode.getModeType())) {
				list.add(payMode);
			}
		}
		return list;
	}

}
