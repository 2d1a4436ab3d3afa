/*
 * Keeps compare-history records, stamping each new one with the current date as text and later
 * finding records by matching that text. create writes the date as yyyy.MM.dd, and query builds a
 * LIKE pattern of year, month and a trailing wildcard against the same column, so the two formats
 * must stay in step.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalvono.finance.comp.beans.CompareHistory;
import com.zalvono.finance.comp.beans.dao.ICompareHistoryDao;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 对比历史数据库操作接口实现
 */
public class CompareHistoryDaoImpl implements ICompareHistoryDao {
    private static final String TAG = CompareHistoryDaoImpl.class.getCanonicalName();

    private Dao<CompareHistory, Integer> compareDao;

    public CompareHistoryDaoImpl(DBHelper helper) {
        try {
            compareDao = helper.getDao(CompareHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<CompareHistory> query(String year, String month, long offset, long limit) throws SQLException {
        // 按年月匹配创建日期
        String createDate = year + "." + month + ".%";

        // limit caps the page size and offset skips that many matching rows before it.
        QueryBuilder<CompareHistory, Integer> query = compareDao.queryBuilder().limit(limit).offset(offset);

        // month must be zero-padded to two digits, since create writes MM; an unpadded month does
        // not match the stored text.
        query.where().like("create_date", createDate);
        // Descending text order gives newest first, because the stored date format has a fixed
        // width.
        query.orderBy("create_date", false);

        Log.i(TAG, query.prepareStatementString());

        return query.query();
    }

    @Override
    public void create(CompareHistory obj) throws SQLException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String currentDate = sdf.format(new Date());
        obj.setCreateDate(currentDate);
        compareDao.create(obj);
    }

    @Override
    public void remove(int id) throws SQLException {
        compareDao.deleteById(id);
    }


}
