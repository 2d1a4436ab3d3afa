/*
 * Saves product tags and lists them through an ORMLite Dao, optionally filtered by tag type and
 * product code.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalvono.finance.comp.beans.ProductTag;
import com.zalvono.finance.comp.beans.dao.IProductTagDao;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;

import java.sql.SQLException;
import java.util.List;

public class ProductTagDaoImpl implements IProductTagDao {
    private Dao<ProductTag, Integer> tagDao;

    public ProductTagDaoImpl(DBHelper dbHelper) {
        try {
            this.tagDao = dbHelper.getDao(ProductTag.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void save(ProductTag t) throws SQLException {
        tagDao.create(t);
    }

    @Override
    public List<ProductTag> query(String type, String productCode) throws SQLException {
        QueryBuilder<ProductTag, Integer> queryBuilder = tagDao.queryBuilder();
        queryBuilder.orderBy("id", true);
        // The product-code filter is added only together with a type: with an empty type every tag
        // comes back ordered by id even if productCode is set, while type "product_type" with a
        // code returns just that product's tags of that type.
        if (!TextUtils.isEmpty(type)) {
            Where<ProductTag, Integer> where = queryBuilder.where();
            where.eq("set_type", type);
            if (!TextUtils.isEmpty(productCode)) {
                where.and().eq("product_code", productCode);
            }
        }
        Log.i("", "ProductTagDaoImpl:" + queryBuilder.prepareStatementString());
        List<ProductTag> list = queryBuilder.query();
        return list;
    }

}
