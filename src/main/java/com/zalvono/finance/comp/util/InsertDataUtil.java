/*
 * Imports a decompressed data package into the local database. save scans a directory, runs every
 * import step inside one ORMLite transaction, broadcasts refresh intents, and then deletes the
 * directory's non-.db files. Product, pay-mode, tag, DDL and DML files are AES-decrypted before
 * parsing, while clause files are read as plain JSON. Each step parses into beans and hands them
 * to the DAOs built by the Context constructor. The static helpers keep per-company update counts
 * in the "updateNum" SharedPreferences file and report per-company product counts from the
 * database.
 */
package com.zalvono.finance.comp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.j256.ormlite.misc.TransactionManager;
import com.zalvono.finance.comp.activities.UpdateDataActivity;
import com.zalvono.finance.comp.beans.Clause;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.PayMode;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.ProductTag;
import com.zalvono.finance.comp.beans.dao.IClauseDao;
import com.zalvono.finance.comp.beans.dao.IPayModeDao;
import com.zalvono.finance.comp.beans.dao.IProductTagDao;
import com.zalvono.finance.comp.beans.dao.impl.ClauseDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.PayModeDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductDaoImpl;
import com.zalvono.finance.comp.beans.dao.impl.ProductTagDaoImpl;
import com.zalvono.finance.vview.VDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsertDataUtil {

	private Context context;
	private AES aes;
	/**
	 * One helper backs all four DAOs, so their writes use the connection source that save's
	 * transaction wraps.
	 */
	private DBHelper dbHelper;
	private IClauseDao clauseDao;
	private IPayModeDao paymodeDao;
	private IProductTagDao tagDao;
	private ProductDaoImpl productDao;
	

	public static final String FILE_PRODUCT = "product.txt";
	public static final String FILE_PAYMODE = "paymode.txt";
	/**
	 * These are full-string regexes for String.matches: "productClause.txt", "productClause_3.txt"
	 * and "aproductClause12.txt" all match, and the dot before txt matches any character.
	 */
	public static final String FILE_PRODUCT_CLAUSE = ".*productClause_{0,1}\\d*.txt";
	public static final String FILE_DML = ".*dml_{0,1}\\d*.txt";
	public static final String FILE_DDL = "ddl.txt";
	public static final String FILE_PRODUCT_TAG = "productTag.txt";

	/**
	 * Leaves every field null, so only the static methods are usable with such an instance.
	 */
	public InsertDataUtil(){}
	
	public InsertDataUtil(Context context) {
		this.context = context;
		aes = AES.getInstance();
		dbHelper = new DBHelper(context);
		productDao = new ProductDaoImpl(dbHelper);
		clauseDao = new ClauseDaoImpl(dbHelper);
		paymodeDao = new PayModeDaoImpl(dbHelper);
		tagDao = new ProductTagDaoImpl(dbHelper);
	}
	
	/**
	 * decompressDir is joined to file names by plain concatenation, so it must name an existing
	 * directory and end with a separator, e.g. "/x/pkg/" + "dml_1.txt".
	 */
	public boolean save(final String decompressDir) {
		final ArrayList<String> dmlFiles = new ArrayList<String>();
		final ArrayList<String> productClauseFiles = new ArrayList<String>();
		File file = new File(decompressDir);
		String[] list = file.list();
		// A name matching both patterns counts as DML because that test comes first; fixed names
		// such as product.txt are loaded by path below.
		for (String path : list) {
			if (path.matches(FILE_DML)) {
				dmlFiles.add(decompressDir + path);
			}else if(path.matches(FILE_PRODUCT_CLAUSE)){
				productClauseFiles.add(decompressDir + path);
			}
		}
		boolean result = false;
		try {
			// Steps run in this order: products, pay modes, tags, clauses, DDL, then DML. An
			// exception from any step rolls the whole import back and skips the broadcasts.
			TransactionManager tm = new TransactionManager(dbHelper.getConnectionSource());
			tm.callInTransaction(new Callable<Object>(){
				@Override
				public Object call() throws Exception {
					saveData(decompressDir + FILE_PRODUCT);
					saveData(decompressDir + FILE_PAYMODE);
					saveData(decompressDir + FILE_PRODUCT_TAG);
					saveProductClauses(productClauseFiles);
					saveData(decompressDir + FILE_DDL);
					saveDmls(dmlFiles);
					Intent intent = new Intent("refresh");
					Intent intentFreshUpdateActivity = new Intent(UpdateDataActivity.UpdateRefresh.class.getCanonicalName());
					context.sendBroadcast(intent);
					context.sendBroadcast(intentFreshUpdateActivity);
					return null;
				}
			});
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("", e.getMessage());
		}finally{
			// Runs on success and on failure alike, deleting every entry whose name does not end
			// in .db.
			File[] listFiles = file.listFiles();
			if(listFiles != null){	
				for (int i = 0; i < listFiles.length; i++) {
					if (listFiles[i].exists() && !listFiles[i].getName().endsWith(".db")) {
						listFiles[i].delete();
					}
				}
			}
		}
		return result;
	}
	
	public void saveProductClauses(ArrayList<String> list)
			throws Exception {
		Log.i("", "插入Clauses:" + list);
		for (String path : list) {
			String dataValue = JSONParser.readFileToString(path);
			if (!TextUtils.isEmpty(dataValue)) {
				//条款文件不加密
				String decodeJson = dataValue;
					updateClause(decodeJson);
			}
		}
	}
	
	/**
	 * Files run in the order File.list returned them, which is not sorted; each one is decrypted
	 * and then executed by ddlAndDml.
	 */
	public void saveDmls(ArrayList<String> list)
			throws Exception {
		Log.i("", "插入DMLs:" + list);
		for (String path : list) {
			String dataValue = JSONParser.readFileToString(path);
			if (!TextUtils.isEmpty(dataValue)) {
				String decodeJson = aes.decrypt(dataValue);
					ddlAndDml(decodeJson);
			}
		}
	}

	/**
	 * Returns without writing when the file is empty or the decrypted text is null, empty or "[]".
	 * Otherwise it dispatches on the path suffix, and a path matching no suffix is read but
	 * ignored.
	 */
	public void saveData(String path)
			throws Exception {
		String dataValue = JSONParser.readFileToString(path);
		if (!TextUtils.isEmpty(dataValue)) {
			String decodeJson = dataValue;
			//如果不是【条款】文件的话,解密js 
			if(!path.endsWith(FILE_PRODUCT_CLAUSE)){
				decodeJson = aes.decrypt(dataValue);
			}
			
			Log.i("insertDataUtil--->", "json==>"+decodeJson);
			if (decodeJson == null || "".equals(decodeJson) || "[]".equals(decodeJson)) {
					return;
			}
			Log.i("", "执行插入：" + path);
			if (path.endsWith(FILE_PRODUCT)) {
				updateProductTable(decodeJson);
			} else if (path.endsWith(FILE_PAYMODE)) {
				updatePayModeTable(decodeJson);
			} else if (path.endsWith(FILE_DDL)) {
				ddlAndDml(decodeJson);
			}else if(path.endsWith(FILE_PRODUCT_TAG)){
				updateProductTag(decodeJson);
			}
			
		}

		
	}

	/**
	 * Saves tags one at a time, whereas the other tables use batchSave.
	 */
	private void updateProductTag(String decodeJson) throws Exception {
		List<ProductTag> tagList = JSONParser.parseProductTag(decodeJson);
		for (int i = 0; i < tagList.size(); i++) {
			ProductTag tag = tagList.get(i);
			tagDao.save(tag);
		}
		tagList.clear();
		System.gc();
	}

	private void updateClause(String decodeJson)
			throws Exception {
		List<Clause> clauseList = JSONParser
				.parseClause(decodeJson);
		// A null or empty parse result skips the batch write.
		if (clauseList != null && clauseList.size() > 0) {
				clauseDao.batchSave(clauseList);
		}
		clauseList.clear();
		System.gc();
	}


	private void updatePayModeTable(String decodeJson)
			throws Exception {
		List<PayMode> paymodeList = JSONParser
				.parsePayMode(decodeJson);
		if (paymodeList != null && paymodeList.size() > 0) {
				paymodeDao.batchSave(paymodeList);
		}
		paymodeList.clear();
		System.gc();
	}

	/**
	 * Expects an array of objects, each with a "sql" key, e.g. [{"sql":"DELETE FROM t"}]. Every
	 * statement runs through the shared connection, whatever table it touches, and a missing key
	 * throws JSONException, which aborts the transaction.
	 */
	private void ddlAndDml(String decodeJson) throws Exception {
		JSONArray arr = new JSONArray(decodeJson);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			String sql = obj.getString("sql");
			paymodeDao.rawUpdate(sql);
		}
	}

	private void updateProductTable(String decodeJson)
			throws Exception {
		List<Product> products = JSONParser.parseProduct(decodeJson);
		if (products != null && products.size() > 0) {
			productDao.batchSave(products);
		}
		products.clear();
		System.gc();
	}
	
	private VDialog vDialog;
	/**
	 * Reuses a single dialog and only swaps its message; it needs the Context constructor.
	 */
	public void showVDialog(String message) {
			if (vDialog == null) {
				vDialog = new VDialog(context, message);
			}else{
				vDialog.setMessage(message);
			}
			vDialog.show();
	}
	private static final String UPDATE_FILE_NAME = "updateNum";
	/**
	 * Replaces the whole preference file with comCode to productUpNum pairs, e.g.
	 * [{"comCode":"A","productUpNum":"5"}] stores A="5". A parse error throws before commit, so
	 * the old values survive, and empty json leaves them unchanged.
	 */
	public static void saveUpdateNum(Context context, String json) throws JSONException{
		SharedPreferences sp = context.getSharedPreferences(UPDATE_FILE_NAME, Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(json)) {
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.getJSONObject(i);
				String companyCode = obj.getString("comCode");
				String productNum = obj.getString("productUpNum");
				edit.putString(companyCode, productNum);
			}
			edit.commit();
		}
	}
	public static String getUpdateNumByCompanyCode(Context context, String companyCode){
		SharedPreferences sp = context.getSharedPreferences(UPDATE_FILE_NAME, Context.MODE_PRIVATE);
		// Companies with no stored count read as "0".
		String numStr = sp.getString(companyCode, "0");
		return numStr;
	}
	
	/**
	 * Changes one company's entry and keeps all the others.
	 */
	public static void saveUpdateNumByCompanyCode(Context context, String companyCode, String num){
		SharedPreferences sp = context.getSharedPreferences(UPDATE_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(companyCode,num);
		edit.commit();
	}
	
	/**
	 * Opens its own DBHelper and closes it right after the query, then builds entries such as
	 * {"comCode":"A","productNum":3}.
	 */
	public static JSONArray readHaveProductNum(Context context) throws Exception{
		DBHelper dbHelper = new DBHelper(context);
		ProductDaoImpl productDao = new ProductDaoImpl(dbHelper);
		List<Company> companys = productDao.groupProductNum();
		dbHelper.close();
		JSONArray ja= new JSONArray();
		for (int i = 0; i < companys.size(); i++) {
			Company company = companys.get(i);
			JSONObject jo = new JSONObject();
			try {
				jo.put("comCode", company.getComCode());
				jo.put("productNum", company.getProductAmount());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ja.put(jo);
		}
		return ja;
	}
}
