/*
 * Stores and queries products through an ORMLite Dao, mixing QueryBuilder queries with raw SQL
 * that joins products to tags, dictionary parameters and companies. Raw result rows pass through
 * the shared rowMapper, which fills a Product by column name. Most finders print and log
 * SQLException and return an empty list, an empty Product or 0 instead of throwing. batchSave
 * merges incoming products by product code and version, then clears the Dao's object cache so
 * later reads see the written rows.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IProductDao;
import com.zalvono.finance.comp.util.AES;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ProductDaoImpl implements IProductDao {
    private final String TAG = ProductDaoImpl.class.getCanonicalName();
    private Dao<Product, Integer> productDao;

    public ProductDaoImpl(DBHelper dbHelper) {
        Dao<Product, Integer> dao = null;
        try {
            // Any exception from getDao is printed and productDao is left null.
            dao = dbHelper.getDao(Product.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        this.productDao = dao;
    }

    public Dao<Product, Integer> getProductDao() {
        return productDao;
    }

    @Override
    public Product findProductByProductCode(String productCode) {
        Product product;
        try {
            QueryBuilder<Product, Integer> queryBuilder = productDao.queryBuilder();
            // like without wildcards, so the code must match whole, with SQLite ignoring ASCII
            // case; queryForFirst takes the first match and refresh reloads it. A SQLException
            // returns a new, empty Product in place of a result.
            queryBuilder.where().like("product_code", productCode);
            product = queryBuilder.queryForFirst();
            productDao.refresh(product);
        } catch (SQLException e) {
            e.printStackTrace();
            product = new Product();
        }
        return product;
    }

    @Override
    public void saveProduct(Product product) throws SQLException {
        productDao.create(product);
    }

    @Override
    public void updateProduct(Product product) throws SQLException {
        productDao.update(product);
    }

    @Override
    public void increaseHitNum(String productCode) {
        try {
            // The increment runs inside SQLite, so no Product is read first; a code with no row
            // updates nothing, and errors are only printed.
            productDao.updateRaw("UPDATE t_product SET hit_num = hit_num + 1 WHERE product_code = ?", productCode);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Product> findProductListByName(String productName) {
        QueryBuilder<Product, Integer> queryBuilder = productDao.queryBuilder();
        Where<Product, Integer> where = queryBuilder.where();
        List<Product> list;
        try {
            where.like("product_name", productName + "%");
            list = where.query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<Product>();
        }
        return list;
    }

    /**
     * 查询产品列表
     *
     * @param productName     产品名称
     * @param companyCode     公司编号
     * @param productTypeCode 产品类别
     */
    @Override
    public List<Product> findProductList(String productName, String companyCode, String productTypeCode) {
        List<Product> list;
        // The raw UNION query runs only when both companyCode and productTypeCode are given;
        // otherwise the QueryBuilder branch filters by name or company alone, and productTypeCode
        // is not used.
        if (!TextUtils.isEmpty(companyCode) && !TextUtils.isEmpty(productTypeCode)) {
            ArrayList<String> parmas = new ArrayList<String>();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT p.*,d.param_name AS category_name,c.com_name  ");
            sql.append("FROM ");
            sql.append("( SELECT t.*  FROM t_product t  WHERE t.owner_com = ? ");
            parmas.add(companyCode);

            sql.append("AND t.product_type_code = ? ");
            parmas.add(productTypeCode);

            // The second SELECT adds products of the same company tagged with the type through
            // t_product_tag rows whose set_type is "product_type"; UNION drops rows found by both
            // SELECTs.
            sql.append("  UNION ");
            sql.append("  SELECT t.* FROM t_product t ,t_product_tag g ");
            sql.append("  WHERE t.product_code = g.product_code  AND t.owner_com =? AND g.set_type = ? AND g.set_values = ? ");
            parmas.add(companyCode);
            parmas.add("product_type");
            parmas.add(productTypeCode);

            sql.append(") p , t_dict_param d ,t_company c ");
            // The join keeps only products whose type code exists in the dictionary under param
            // type "product_type_gs", taking its param_name as category_name and adding the owning
            // company's name.
            sql.append("WHERE p.product_type_code = d.param_value AND d.param_type_code=?  and c.com_code=p.owner_com");
            sql.append(" ORDER BY p.hotSales DESC,p._id,p.main");

            // Parameters are collected in placeholder order: company, type, company,
            // "product_type", type, "product_type_gs"; adding or moving a ? means moving its add
            // here as well.
            parmas.add("product_type_gs");

            String finalSQL = sql.toString();
            Log.i("", "查询产品：" + finalSQL);
            Log.i("", "查询产品：" + parmas);
            String[] args = new String[parmas.size()];
            parmas.toArray(args);

            GenericRawResults<Product> result;
            try {
                // rowMapper turns each row into a Product by column name, including the
                // category_name and com_name aliases.
                result = productDao.queryRaw(finalSQL,
                        rowMapper, args);
                list = result.getResults();
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                list = new ArrayList<Product>();
            }
        } else {
            try {
                QueryBuilder<Product, Integer> builder = productDao.queryBuilder();
                // Same ordering as the raw branch: hotSales descending, then _id and main
                // ascending.
                builder.orderBy("hotSales", false);
                builder.orderBy("_id", true);
                builder.orderBy("main", true);
                // With neither a name nor a company no where is opened, so every product is listed.
                Where<Product, Integer> where = TextUtils.isEmpty(productName) && TextUtils.isEmpty(companyCode) ? null : builder.where();
                if (!TextUtils.isEmpty(productName)) {
                    // The name is encrypted with the shared AES instance and the ciphertext is
                    // matched as a substring of product_abb_name; when a name is given,
                    // companyCode is not applied as a filter.
                    String encryptedName = AES.getInstance().encrypt(productName.getBytes());
                    Log.i("", "加密名称：" + encryptedName);
                    where.like("product_abb_name", "%" + encryptedName + "%");
                } else if (!TextUtils.isEmpty(companyCode)) {
                    where.eq("owner_com", companyCode);
                }
                Log.i(TAG, "查询产品：" + builder.prepareStatementString());
                list = builder.query();
            } catch (SQLException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
                list = new ArrayList<Product>();
            }
        }
        return list;
    }

    /**
     * Used by findProductList; it matches columns by name, so the SELECT order does not matter and
     * columns not listed are ignored.
     */
    private RawRowMapper rowMapper = new RawRowMapper<Product>() {
        @Override
        public Product mapRow(String[] colName, String[] colValue)
                throws SQLException {
            Product p = new Product();
            for (int i = 0; i < colName.length; i++) {
                String val = colValue[i];

                if ("base_num".equals(colName[i])) {
                    p.setBaseNum(val);
                } else if ("calcType".equals(colName[i])) {
                    p.setCalcType(val);
                } else if ("compensate".equals(colName[i])) {
                    p.setCompensate(val);
                } else if ("conditionFormula".equals(colName[i])) {
                    if (null != val) {
                        p.setConditionFormula(val);
                    }
                } else if ("feeTable".equals(colName[i])) {
                    p.setFeeTable(val);
                } else if ("hit_num".equals(colName[i])) {
                    // hit_num, status and version are parsed only when non-empty, leaving the
                    // Product's own value otherwise; _id is parsed without that check.
                    if (!TextUtils.isEmpty(val)) {
                        p.setHitNum(Integer.parseInt(val));
                    }
                } else if ("hotSales".equals(colName[i])) {
                    p.setHotSales(val);
                } else if ("liability".equals(colName[i])) {
                    p.setLiability(val);
                } else if ("main".equals(colName[i])) {
                    p.setMain(val);
                } else if ("other_liability".equals(colName[i])) {
                    p.setOtherLiability(val);
                } else if ("owner_com".equals(colName[i])) {
                    p.setCompanyCode(val);
                } else if ("population".equals(colName[i])) {
                    // not mapped
                } else if ("product_abb_name".equals(colName[i])) {
                    p.setProductAbbName(val);
                } else if ("product_case".equals(colName[i])) {
                    p.setProductCase(val);
                } else if ("product_character".equals(colName[i])) {
                    p.setProductCharacter(val);
                } else if ("product_code".equals(colName[i])) {
                    p.setProductCode(val);
                } else if ("_id".equals(colName[i])) {
                    p.setId(Integer.parseInt(val));
                } else if ("product_name".equals(colName[i])) {
                    p.setProductName(val);
                } else if ("product_type_code".equals(colName[i])) {
                    p.setDicProductTypeCode(val);
                } else if ("sales_status".equals(colName[i])) {
                    p.setSalesStatus(val);
                } else if ("status".equals(colName[i])) {
                    if (!TextUtils.isEmpty(val)) {
                        p.setStatus(Integer.parseInt(val));
                    }
                } else if ("version".equals(colName[i])) {
                    if (!TextUtils.isEmpty(val)) {
                        p.setVersion(Integer.parseInt(val));
                    }
                } else if ("category_name".equals(colName[i])) {
                    p.setDicProductTypeName(val);
                } else if ("com_name".equals(colName[i])) {
                    p.setCompanyName(val);
                }
            }

            return p;
        }
    };

    /**
     * 取得当前保险公司的版本号
     *
     * @param companyCode 保险公司编号
     */
    @Override
    public int findMaxVersionOfCompany(String companyCode) {
        // max(version) for a company with no products yields one row holding NULL; the mapper
        // turns that empty value into 0, so such a company reports version 0.
        String sql = "SELECT max(%s) FROM %s WHERE %s = ? ";
        sql = String.format(sql, "version", "t_product", "owner_com");
        int intValue;
        try {
            GenericRawResults<Integer> rawResult = productDao.queryRaw(sql, new RawRowMapper<Integer>() {
                @Override
                public Integer mapRow(String[] colName, String[] colValue)
                        throws SQLException {
                    if (colValue != null && colValue.length > 0) {
                        String val = colValue[0];
                        if (!TextUtils.isEmpty(val)) {
                            return Integer.parseInt(val);
                        }
                    }
                    return 0;
                }
            }, companyCode);
            // The mapped Integer is unboxed here; a SQLException also gives 0.
            Integer maxVersion = rawResult.getFirstResult();
            intValue = maxVersion;
        } catch (SQLException e) {
            e.printStackTrace();
            intValue = 0;
        }
        return intValue;
    }

    /**
     * 保险公司的产品数
     *
     * @param comCode 保险公司编号
     */
    @Override
    public int findProductCountOfCompany(String comCode) {
        int count;
        String sql = " select count(*) from t_product where owner_com = ?";
        try {
            // count(*) returns one row, so the count is the first cell of the first row, parsed
            // from its text.
            List<String[]> lists = productDao.queryRaw(sql, String.valueOf(comCode)).getResults();
            if (lists.size() > 0)
                count = Integer.parseInt(lists.get(0)[0]);
            else
                count = 0;
        } catch (SQLException e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }


    @Override
    public List<Company> groupProductNum() throws SQLException {
        // LEFT JOIN keeps companies that own no product, and COUNT(t._id) counts only matched
        // products, so such a company gets 0 while one owning 3 products gets 3.
        String sql = "SELECT c.%s,COUNT(t.%s) FROM %s c LEFT JOIN %s t ON c.%s= t.%s GROUP BY c.%s";
        sql = String.format(sql, "com_code", "_id", "t_company", "t_product",
                "com_code", "owner_com", "com_code");

        Log.i(TAG, "GroupProductNum:" + sql);
        GenericRawResults<Company> rawResult = productDao.queryRaw(sql, new RawRowMapper<Company>() {

            @Override
            public Company mapRow(String[] colName, String[] colValue)
                    throws SQLException {
                Company c = new Company();
                if (colValue != null && colValue.length > 0) {
                    c.setComCode(colValue[0]);
                    // colValue[1] is that count, kept as text through setProductAmount.
                    c.setProductAmount(colValue[1]);
                }
                return c;
            }
        });
        List<Company> results = rawResult.getResults();
        return results;
    }

    @Override
    public void batchSave(final List<Product> list) throws Exception {
        productDao.callBatchTasks(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Each incoming product is looked up by code; an existing row is overwritten,
                // keeping its id, only when its stored version is not newer. Stored 3 with
                // incoming 5 updates; stored 6 with incoming 5 keeps the stored row. A code with
                // no row is inserted.
                for (int i = 0; i < list.size(); i++) {
                    Product p = list.get(i);
                    Product p1 = findProductByProductCode(p.getProductCode());
                    if (p1 != null) {
                        int version = p1.getVersion();
                        if (version <= p.getVersion()) {
                            p.setId(p1.getId());
                            updateProduct(p);
                        }
                    } else {
                        saveProduct(p);
                    }
                }
                return null;
            }
        });
        clearCache();
    }

    private void clearCache() {
        // Drops cached Product objects after the batch so later reads come from the table.
        if (productDao.getObjectCache() != null)
            productDao.getObjectCache().clearAll();
    }
}
