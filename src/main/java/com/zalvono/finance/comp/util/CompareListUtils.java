/*
 * Keeps up to three products chosen for comparison in static slots shared across the app, then
 * records and opens a comparison. addProduct fills the first empty slot and putProduct fills a
 * given one; both refuse a product whose code is already in a slot. startCompare needs at least
 * two filled slots. It joins the products' names, codes and company names, stores a CompareHistory
 * through CompareHistoryDaoImpl and hands it to startCompareActivity. That method reloads each
 * product's pay-mode and category lists from the database, logs the click and starts
 * ContrastDetailActivity.
 */
package com.zalvono.finance.comp.util;

import android.content.Context;
import android.content.Intent;

import com.zalvono.finance.comp.activities.ContrastDetailActivity;
import com.zalvono.finance.comp.beans.CompareHistory;
import com.zalvono.finance.comp.beans.PayMode;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IDictionaryDao;
import com.zalvono.finance.comp.beans.dao.impl.CompareHistoryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.DictionaryDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.PayModeDaoImpl;

import java.sql.SQLException;
import java.util.List;

public class CompareListUtils {
	private static final String TAG = CompareListUtils.class.getCanonicalName();
	/**
	 * Bounds both the valid slot indexes 0 to 2 in putProduct and the count at which isFull turns
	 * true.
	 */
	private static final int MAX_COMPARE_SIZE = 3;	//最大比较数
	
	public static int age = 30;
	public static boolean sex = true;
	
	/**
	 * Slot 0. A null slot is empty, and slots can be sparse: after remove(1), only slots 0 and 2
	 * may be filled.
	 */
	public static Product product1 = null;
	public static Product product2 = null;
	public static Product product3 = null;
	
	/**
	 * @description: 添加产品
	 * @param postion
	 * @param product
	 */
	public static void putProduct(int postion, Product product) {
		// The duplicate check runs before the index check, so re-adding a product already held in
		// any slot does nothing, even when a different index is given.
		if (contains(product) != -1) {
			return;
		}

		// An index outside 0 to 2 is silently ignored; a valid index overwrites whatever product
		// is already there.
		if (postion >= 0 && postion < MAX_COMPARE_SIZE) {
			switch (postion) {
			case 0:
				product1 = product;
				break;
			case 1:
				product2 = product;
				break;
			case 2:
				product3 = product;
				break;
			}
		}

	}

	/**
	 * @description: 判断是否存在某个产品
	 * @param product
	 * @return position
	 */
	public static int contains(Product product) {
		if (product != null) {
			// Products match by product code, not by object identity; a null product always gives
			// -1.
			String productCode = product.getProductCode();
			if (product1 != null
					&& productCode.equals(product1.getProductCode())) {
				return 0;
			}
			if (product2 != null
					&& productCode.equals(product2.getProductCode())) {
				return 1;
			}
			if (product3 != null
					&& productCode.equals(product3.getProductCode())) {
				return 2;
			}
		}
		return -1;
	}

	/**
	 * @description: 添加产品，自动分配索引
	 * @param product
	 * @param context
	 */
	public static void addProduct(Product product, Context context) {
		// 数量比较
		if (isFull()) {
			String msg = "最多添加三个产品";
			ViewHelper.showToast(context, msg);
			return;
		}
		// 重复比较
		int positon = contains(product);
		if (positon != -1) {
			ViewHelper.showToast(context, "该产品已添加！");
			return;
		}

		// Takes the lowest empty slot, so after remove(0) with slots 1 and 2 filled, the next
		// product lands in slot 0.
		if (product1 == null) {
			product1 = product;
		} else if (product2 == null) {
			product2 = product;
		} else if (product3 == null) {
			product3 = product;
		}
	}

	/**
	 * @description: 某索引下的产品
	 * @param postion 索引
	 * @return
	 */
	public static Product get(int postion) {
		Product product = null;
		// Any index other than 0, 1 or 2 returns null, the same as an empty slot.
		switch (postion) {
		case 0:
			product = product1;
			break;
		case 1:
			product = product2;
			break;
		case 2:
			product = product3;
			break;
		}
		return product;
	}

	/**
	 * @description: 移除某索引下的产品
	 * @param postion
	 */
	public static void remove(int postion) {
		// Removal leaves the other slots in place without shifting them; out-of-range indexes are
		// ignored.
		switch (postion) {
		case 0:
			product1 = null;
			break;
		case 1:
			product2 = null;
			break;
		case 2:
			product3 = null;
			break;
		}
	}

	/**
	 * 数量大小
	 * 
	 * @return
	 */
	public static int size() {
		// Counts filled slots rather than taking the highest index, since slots can have gaps.
		int len = 0;
		if (product1 != null) {
			len++;
		}
		if (product2 != null) {
			len++;
		}
		if (product3 != null) {
			len++;
		}
		return len;
	}

	/**
	 * 是否已达到最大比较数
	 * 
	 * @return
	 */
	public static boolean isFull() {
		return size() >= MAX_COMPARE_SIZE;
	}

	/**
	 * @description: 开始比较，并记录比较结果，跳转比较结果页面
	 */
	public static void startCompare(Context context, int age, int sex) throws SQLException {
		// 产品数量比较
		if(size()<=1){
			ViewHelper.showToast(context, "至少需要选择2个产品");
			return;
		}
		
		// The three lists are built in slot order, so the nth entry of each refers to the same
		// product. With product A in slot 0 and C in slot 2, the codes become "A,C".
		StringBuilder product_names = new StringBuilder();
		StringBuilder product_codes = new StringBuilder();
		StringBuilder product_companys = new StringBuilder();
		
		DBHelper dbHelper=new DBHelper(context);
		CompareHistoryDaoImpl dao = new CompareHistoryDaoImpl(dbHelper);
		if(product1!=null){
			product_names.append(product1.getProductAbbName()).append(",");
			product_codes.append(product1.getProductCode()).append(",");
			product_companys.append(product1.getCompanyOwerCom().getComName()).append(",");
		}
		if(product2!=null){
			product_names.append(product2.getProductAbbName()).append(",");
			product_codes.append(product2.getProductCode()).append(",");
			product_companys.append(product2.getCompanyOwerCom().getComName()).append(",");
		}
		if(product3!=null){
			product_names.append(product3.getProductAbbName()).append(",");
			product_codes.append(product3.getProductCode()).append(",");
			product_companys.append(product3.getCompanyOwerCom().getComName()).append(",");
		}
		
		// Drops the trailing comma left by the last append. The size check above guarantees each
		// builder is non-empty here.
		product_names.deleteCharAt(product_names.length() - 1);
		product_codes.deleteCharAt(product_codes.length() - 1);
		product_companys.deleteCharAt(product_companys.length() - 1);
		
		try {
			CompareHistory bean = new CompareHistory();
			bean.setAge(age);
			bean.setSex(sex);
			bean.setProductNames(product_names.toString());
			bean.setProductCodes(product_codes.toString());
			bean.setProductCompanies(product_companys.toString());
			bean.setProduct1(product1);
			bean.setProduct2(product2);
			bean.setProduct3(product3);
			
			// If this insert throws SQLException, the error is logged below and
			// startCompareActivity is skipped.
			dao.create(bean);
			Log.i(TAG, "比对历史已记录");
			
			startCompareActivity(context,bean);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		
	}

	/**
	 * 绑定每个PayMode到 product对象的各个List
	 * @param payModeDao
	 * @param p
	 */
	public static void bindPayMode(PayModeDaoImpl payModeDao, Product p,int gender,int age) {
		if (p != null) {
			String productCode = p.getProductCode();
			// All eight lists are cleared first, so calling this again on the same product
			// replaces earlier values instead of appending to them.
			p.getPayList().clear();
			p.getOccupationList().clear();
			p.getBenefitTypeList().clear();
			p.getGradeList().clear();
			p.getAgeList().clear();
			p.getPayPeriodList().clear();
			p.getPeriodList().clear();
			p.getAgeGradeList().clear();
			
			try {
				// Rows are applied in the order the query returns them. An exception part-way is
				// printed and swallowed, leaving the lists with only the rows read so far.
				List<PayMode> payModes = payModeDao.query(productCode,null);
				for (PayMode payMode : payModes) {
					String modeType = payMode.getModeType();
					String modeValue = payMode.getModeValue();
					// genderCode values "0", "1" and "2" set the gender text; any other value
					// leaves the previous gender unchanged.
					if ("genderCode".equals(modeType)) {
						if ("0".equals(modeValue)) {
							p.setGender("男");
						} else if ("1".equals(modeValue)) {
							p.setGender("女");
						} else if ("2".equals(modeValue)) {
							p.setGender("男、女");
						}
					}else if ("payment".equals(modeType)) {
						p.getPayList().add(modeValue);
					}else if("occupation".equals(modeType)){
						p.getOccupationList().add(modeValue);
					}else if("benefitType".equals(modeType)){
						p.getBenefitTypeList().add(modeValue);
					}else if("grade".equals(modeType)){
						p.getGradeList().add(modeValue);
					}else if("ageLeft".equals(modeType)||"ageRight".equals(modeType)){
						p.getAgeList().add(modeValue);
					}else if("payPeriod".equals(modeType)){
						p.getPayPeriodList().add(modeValue);
					}else if("period".equals(modeType)){
						p.getPeriodList().add(modeValue);
					}else if("ageGrades".equals(modeType)){
						p.getAgeGradeList().add(modeValue);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 绑定每个TypeList 到product对象中
	 * @param dictDao
	 * @param p
	 */
	public static void bindType(IDictionaryDao dictDao, Product p) {
		if (p != null) {
			try {
				String productCode = p.getProductCode();
				// If either lookup throws, the exception is printed and any list not yet set keeps
				// its previous value.
				List<String> productCategorys = dictDao.getProductCategorCode(productCode);
				p.setTypeCodeList(productCategorys);
				
				List<String> productCategorystr = dictDao.getProductCategorStr(productCode);
				p.setTypeStrList(productCategorystr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 记录日志,并跳转比较结果页面
	 */
	public static void startCompareActivity(Context context,CompareHistory param) {
		DBHelper dbHelper=new DBHelper(context);
		PayModeDaoImpl payModeDao = new PayModeDaoImpl(dbHelper);
		DictionaryDaoImpl dictDao = new DictionaryDaoImpl(dbHelper);
		
		// Reads the products from the history, not from the static slots. Any of them may be null,
		// which bindPayMode and bindType skip.
		Product p1 = param.getProduct1();
		Product p2 = param.getProduct2();
		Product p3 = param.getProduct3();
		int gender = param.getSex();
		int age = param.getAge();
		
		bindPayMode(payModeDao, p1,gender,age);
		bindPayMode(payModeDao, p2,gender,age);
		bindPayMode(payModeDao, p3,gender,age);
		
		bindType(dictDao, p1);
		bindType(dictDao, p2);
		bindType(dictDao, p3);
		
		StringBuilder product_codes = new StringBuilder();
		if(p1!=null){
			product_codes.append(p1.getProductCode()).append(",");
		}
		if(p2!=null){
			product_codes.append(p2.getProductCode()).append(",");
		}
		if(p3!=null){
			product_codes.append(p3.getProductCode()).append(",");
		}
		// Requires at least one non-null product in the history; with none, the builder is empty
		// and deleteCharAt(-1) throws.
		product_codes.deleteCharAt(product_codes.length()-1);
		// 记日志
		SysUtils.saveLog(context, SysUtils.LogTypeCode.CLICK_PRODUCT_COMPARE, product_codes.toString());
		// 跳转
		Intent intent = new Intent(context, ContrastDetailActivity.class);
		// The whole history, products included, goes to the detail screen under the key
		// "t_compare_history".
		intent.putExtra("t_compare_history", param);
		context.startActivity(intent);
	}

}
