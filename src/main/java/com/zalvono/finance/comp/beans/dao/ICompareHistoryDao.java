/*
 * Declares paged lookup by year and month, creation, and deletion by id for compare-history
 * records, each reporting database failures as SQLException.
 */
package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.CompareHistory;

import java.sql.SQLException;
import java.util.List;

/**
 * 对比历史数据库操作接口
 */
public interface ICompareHistoryDao {

    public List<CompareHistory> query(String year, String month, long offset, long limit) throws SQLException;

    public void create(CompareHistory obj) throws SQLException;

    public void remove(int id) throws SQLException;
}
