/*
 * Reads and writes pay-mode rows through an ORMLite Dao from the DBHelper, and answers lookups
 * that join those rows with the company and product tables. ORMLite queries and raw SQL all run on
 * that one Dao, while rawUpdate goes straight to the writable SQLiteDatabase. Raw statements and
 * batched inserts can change rows behind ORMLite's object cache, so rawUpdate and batchSave finish
 * by clearing that cache; the single save does not. Age and sex filters are bound as parameters,
 * whereas table names are put into the SQL text with String.format.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Dictionary;
import com.zalvono.finance.comp.beans.PayMode;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IPayModeDao;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.SQLBuilder;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class PayModeDaoImpl implements IPayModeDao {
    private final static String TAG = PayModeDaoImpl.class.getCanonicalName();
    /**
     * Stays null when getDao throws in the constructor, because that exception is only printed.
     */
    private Dao<PayMode, String> payModeDao;
    /**
     * Kept so rawUpdate can reach the writable SQLiteDatabase directly instead of going through
     * the Dao.
     */
    private DBHelper dbHelper;
    int index = 0;

    public PayModeDaoImpl(DBHelper helper) {
        try {
            this.dbHelper = helper;
            payModeDao = helper.getDao(PayMode.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行sql
     */
    @Override
    public void rawUpdate(String sql, String... params) throws SQLException {
        SQLiteDatabase sdb = this.dbHelper.getWritableDatabase();
        // execSQL bypasses ORMLite, so objects it already cached may no longer match the table;
        // clearCache right after discards them.
        sdb.execSQL(sql, params);
        clearCache();
    }

    @Override
    public void save(PayMode t) throws SQLException {
        payModeDao.create(t);
    }

    /**
     * 搜索保险公司
     */
    public List<Company> queryCompanyByAgeAndSex(String age, String sex)
            throws SQLException {
        // Age is bound twice, so a row matches only when age_l <= age <= age_r: with age "30", a
        // row covering 18 to 40 matches and one covering 41 to 60 does not. gender_code in(2,?)
        // accepts rows coded 2 whatever sex is passed, plus rows equal to the given sex. DISTINCT
        // keeps each company once even when several of its pay modes match.
        StringBuilder sqlbuilder = new StringBuilder();
        sqlbuilder.append(" SELECT DISTINCT c.com_code,c.com_abb_name,c.com_name ");
        sqlbuilder.append(" FROM %s p,%s c")
                .append(" WHERE p.com_code=c.com_code ")
                .append(" AND (p.age_l<=? and p.age_r>=?) ")
                .append(" AND p.gender_code in(2,?)");
        SQLBuilder.appendOrder(sqlbuilder, "com_order", "asc");

        // The two %s slots become the pay-mode and company table names; the ? slots stay for
        // queryRaw to bind, in the order age, age, sex.
        String sql = String.format(sqlbuilder.toString(), "t_paymode", "t_company");
        Log.i(TAG, sql);
        GenericRawResults<Company> rawResults = payModeDao.queryRaw(sql, new RawRowMapper<Company>() {
            @Override
            public Company mapRow(String[] columnNames,
                                  String[] resultColumns) throws SQLException {
                Company c = new Company();

                // Columns are read by position, so the SELECT list must keep the order com_code,
                // com_abb_name, com_name.
                c.setComCode(resultColumns[0]);
                c.setComAbbName(resultColumns[1]);
                c.setComName(resultColumns[2]);
                return c;
            }
        }, age, age, sex);
        return rawResults.getResults();
    }

    @Override
    public List<PayMode> query(String productCode, String modeType)
            throws SQLException {
        QueryBuilder<PayMode, String> queryBuilder = payModeDao.queryBuilder();
        queryBuilder.orderBy("id", true);
        // A filter is added only for a non-empty argument, and and() is inserted only when both
        // filters are present. With neither no where is opened, so every row is returned.
        Where<PayMode, String> where = TextUtils.isEmpty(productCode) && TextUtils.isEmpty(modeType) ? null : queryBuilder.where();
        if (!TextUtils.isEmpty(productCode)) {
            where.eq("product_code", productCode);
        }
        List<PayMode> list ;
        // Both branches log the prepared statement and run the same query; the branch only decides
        // whether the modeType filter, joined by and() when a product code is present, is added.
        if (!TextUtils.isEmpty(modeType)) {
            if (!TextUtils.isEmpty(productCode)) {
                where.and();
            }
            where.eq("modeType", modeType);
            Log.i("", queryBuilder.prepareStatementString());
            list = queryBuilder.query();
        } else {
            Log.i("", queryBuilder.prepareStatementString());
            list = queryBuilder.query();
        }
        return list;
    }

    /**
     * 查询产品
     *
     * @throws SQLException
     */
    public List<Product> queryProduct(String age, String sex,
                                      final Company company, final Dictionary type)
            throws SQLException {
        // company and type must be non-null: their codes become the last two bound parameters, and
        // the objects themselves are attached to every mapped Product.
        String companyCode = company.getComCode();
        String typeCode = type.getParamValue();
        StringBuilder sqlBuider = new StringBuilder();
        // The age, gender and company filters work as in queryCompanyByAgeAndSex; GROUP BY
        // m.product_code returns each product once even when several of its pay-mode rows pass
        // them.
        sqlBuider.append(" SELECT p.* ")
                .append(" FROM %s m ,%s p ")
                .append(" WHERE m.product_code=p.product_code  ")
                .append(" AND (m.age_l<=? and m.age_r>=?) ")
                .append(" AND m.gender_code in(2,?) ")
                .append(" AND m.com_code=? ")
                .append(" AND p.product_type_code=? ")
                .append(" GROUP BY m.product_code ");

        String sql = String.format(sqlBuider.toString(), "t_paymode", "t_product");
        Log.i(TAG, sql);
        GenericRawResults<Product> result = payModeDao.queryRaw(sql,
                new RawRowMapper<Product>() {

                    // One formatter per queryProduct call, shared by all rows of that result;
                    // stored create_time text must follow this pattern to be read.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


                    @Override
                    public Product mapRow(String[] colName, String[] colValue)
                            throws SQLException {
                        Product p = new Product();
                        // Company and type are not read from the row but copied from the arguments
                        // that filtered the query.
                        p.setCompanyOwerCom(company);
                        p.setDicProductType(type);
                        //不区分顺序
                        for (int i = 0; i < colName.length; i++) {
                            String value = colValue[i];
                            String names = colName[i];
                            if ("base_num".equals(names)) {
                                p.setBaseNum(value);
                            } else if ("compensate".equals(names)) {
                                p.setCompensate(value);
                            } else if ("create_time".equals(names)) {
                                // An empty create_time leaves the field unset, and a value that
                                // fails to parse is printed and also left unset.
                                if (!TextUtils.isEmpty(value)) {
                                    try {
                                        Date d = dateFormat.parse(value);
                                        p.setCreateTime(d);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if ("hit_num".equals(names)) {
                                p.setHitNum(Integer.parseInt(value));
                            } else if ("liability".equals(names)) {
                                p.setLiability(value);
                            } else if ("other_liability".equals(names)) {
                                p.setOtherLiability(value);
                            } else if ("product_abb_name".equals(names)) {
                                p.setProductAbbName(value);
                            } else if ("product_case".equals(names)) {
                                p.setProductCase(value);
                            } else if ("product_character".equals(names)) {
                                p.setProductCharacter(value);
                            } else if ("product_code".equals(names)) {
                                p.setProductCode(value);
                            } else if ("_id".equals(names)) {
                                p.setId(Integer.parseInt(value));
                            } else if ("product_name".equals(names)) {
                                p.setProductName(value);
                            } else if ("sales_status".equals(names)) {
                                p.setSalesStatus(value);
                            } else if ("status".equals(names)) {
                                p.setStatus(Integer.parseInt(value));
                            } else if ("version".equals(names)) {
                                p.setVersion(Integer.parseInt(value));
                            }
                        }

                        return p;
                    }
                }, age, age, sex, companyCode, typeCode);
        return result.getResults();
    }

    /**
     * 查询保费
     *
     * @param feeTable       费率表的表名
     * @param productCode    产品编号
     * @param conditionFrmla 条件表达式
     */
    @Override
    public String getFee(String feeTable, String productCode,
                         String conditionFrmla) throws SQLException {
        // The feeTable argument becomes the table name through String.format; only productCode and
        // conditionFrmla are bound.
        String sql = "SELECT %s FROM %s WHERE %s=? and %s=? ";

        // Reads the fee column from the given table for the row whose product_code and
        // condition_formula equal the bound values.
        sql = String.format(sql, "fee", feeTable, "product_code",
                "condition_formula");
        Log.i("", "getFee SQL:" + sql + "     " + productCode + "," + conditionFrmla);
        GenericRawResults<String[]> rawResults = payModeDao.queryRaw(sql, productCode, conditionFrmla);
        // With no matching row getFirstResult gives null and the method returns the string "0";
        // otherwise only the first column of the first row is used.
        if (rawResults != null && rawResults.getNumberColumns() > 0) {
            String[] firstResult = rawResults.getFirstResult();
            if (firstResult != null) {
                String fee = firstResult[0];
                try {
                    // The stored fee goes through the shared AES instance; any exception during
                    // decryption leaves the stored text as the result.
                    AES aes = AES.getInstance();
                    fee = aes.decrypt(fee);
                } catch (Exception e) {
                    // not encrypted: return the stored value as is
                }

                return fee;
            }
        }
        return "0";
    }

    @Override
    public void batchSave(final List<PayMode> list) throws Exception {
        // All creates run inside callBatchTasks as one batch; an exception from any save
        // propagates out of batchSave, and clearCache is then not reached.
        payModeDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                for (int i = 0; i < list.size(); i++) {
                    PayMode paymode = list.get(i);
                    save(paymode);
                }
                return null;
            }
        });
        clearCache();
    }

    private void clearCache() {
        // getObjectCache is null when caching is not enabled on the Dao, hence the check before
        // clearing.
        if (payModeDao.getObjectCache() != null)
            payModeDao.getObjectCache().clearAll();
    }
}
