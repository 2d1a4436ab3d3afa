/*
 * Reads data dictionary entries through an ORMLite DAO from DBHelper. Besides plain lookups by
 * type code or name, two methods resolve a product's categories with raw SQL: they gather the
 * product's own type code and every tag value set on it, and keep the dictionary entries of type
 * product_type_gs whose value equals one of them. The plain lookups print SQLExceptions; the
 * category methods throw them.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalvono.finance.comp.beans.Dictionary;
import com.zalvono.finance.comp.beans.dao.IDictionaryDao;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典实现
 */
public class DictionaryDaoImpl implements IDictionaryDao {
    private static final String TAG = DictionaryDaoImpl.class.getCanonicalName();

    private Dao<Dictionary, String> dictionaryDao;

    public DictionaryDaoImpl(DBHelper helper) {
        try {
            dictionaryDao = helper.getDao(Dictionary.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Dictionary> findAll() {
        List<Dictionary> list;
        try {
            list = dictionaryDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<Dictionary>();
        }
        return list;
    }

    @Override
    public List<Dictionary> findDictionaryByCode(String paramCode) {
        List<Dictionary> dictionaryList;
        try {
            QueryBuilder<Dictionary, String> builder = dictionaryDao.queryBuilder();
            builder.orderBy("param_view_order", true);
            // paramCode goes into LIKE unchanged, so it matches exactly unless it holds % or _.
            // Results are sorted by param_view_order ascending.
            List<Dictionary> list = builder.where().like("param_type_code", paramCode).query();
            // Callers get a list and never null: the query result, or a new empty list when
            // nothing matches or the query fails.
            dictionaryList = list.size() > 0 ? list : new ArrayList<Dictionary>();
        } catch (SQLException e) {
            e.printStackTrace();
            dictionaryList = new ArrayList<Dictionary>();
        }

        return dictionaryList;
    }

    @Override
    public Dictionary findDictionary(String paramName) {
        Dictionary dictionary;
        try {

            List<Dictionary> dictionarys = dictionaryDao.queryBuilder().where().like("param_name", paramName).query();
            // Only the first LIKE match is kept; null means no match or a failed query.
            dictionary = dictionarys.size() > 0 ? dictionarys.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
            dictionary = null;
        }
        return dictionary;
    }

    @Override
	public List<String> getProductCategorStr(String productCode) throws Exception {
		List<String> list = new ArrayList<String>();

        // A null or empty productCode skips the query and returns an empty list.
        if (!TextUtils.isEmpty(productCode)) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT d.param_name ");
            sb.append("FROM t_dict_param d,");
            // The UNION merges the product's type code with every tag value recorded for it and
            // drops duplicates, so a category given both ways is looked up only once.
            sb.append("( ");
            sb.append("  SELECT p.product_type_code AS type_code ");
            sb.append("  FROM t_product p ");
            sb.append("  WHERE p.product_code=? ");
            sb.append("  UNION ");
            sb.append("  SELECT t.set_values AS type_code ");
            sb.append("  FROM t_product_tag t ");
            sb.append("  WHERE t.product_code=? ");
            sb.append(") tc ");
            // Only dictionary rows whose type code is the third bound argument and whose value
            // equals one of those codes qualify. GROUP BY then leaves one row per category name.
            sb.append("WHERE d.param_value = tc.type_code and d.param_type_code=? ");
            sb.append("GROUP BY d.param_name ");

            String finalSQL = sb.toString();
            Log.i(TAG, "查询产品分类：" + finalSQL);

            // Arguments bind to the placeholders in order: the product code twice, once for each
            // UNION branch, then the dictionary type code.
            String[] queryArgs = {productCode, productCode, "product_type_gs"};
            GenericRawResults<String[]> rawResult = dictionaryDao.queryRaw(finalSQL, queryArgs);
            List<String[]> results = rawResult.getResults();
            if (results != null) {
            	int len = results.size();
                for (int j = 0; j < len; j++) {
                    String[] arr = results.get(j);
                    // Only the first column, param_name, is kept, and empty rows are skipped.
                    if (arr != null && arr.length > 0) {
                        list.add(arr[0]);
                    }
                }
            }
        }

		return list;
	}

	@Override
	public List<String> getProductCategorCode(String productCode) throws Exception {
		List<String> list = new ArrayList<String>();
        // Runs the same query as getProductCategorStr but returns param_value, the code matched
        // against the product's type and tag values. An empty productCode again returns an empty
        // list.
        if (!TextUtils.isEmpty(productCode)) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT d.param_value ");
            sb.append("FROM t_dict_param d,");
            sb.append("( ");
            sb.append("  SELECT p.product_type_code AS type_code ");
            sb.append("  FROM t_product p ");
            sb.append("  WHERE p.product_code=? ");
            sb.append("  UNION ");
            sb.append("  SELECT t.set_values AS type_code ");
            sb.append("  FROM t_product_tag t ");
            sb.append("  WHERE t.product_code=? ");
            sb.append(") tc ");
            sb.append("WHERE d.param_value = tc.type_code and d.param_type_code=? ");
            sb.append("GROUP BY d.param_name ");

            String finalSQL = sb.toString();
            Log.i(TAG, "查询产品分类：" + finalSQL);

            String[] queryArgs = {productCode, productCode, "product_type_gs"};
            GenericRawResults<String[]> rawResult = dictionaryDao.queryRaw(finalSQL, queryArgs);
            List<String[]> results = rawResult.getResults();
            if (results != null) {
            	int len = results.size();
                for (int j = 0; j < len; j++) {
                    String[] arr = results.get(j);
                    if (arr != null && arr.length > 0) {
                        // Each element equals the product's type code or one of its tag values.
                        list.add(arr[0]);
                    }
                }
            }
        }
		return list;
	}
}
