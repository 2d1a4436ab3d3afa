/*
 * Reads insurance company rows through an ORMLite DAO from DBHelper: the full list, one page of
 * it, or a single company by code. The list methods print SQLExceptions and return an empty list,
 * while findByCode lets them propagate to the caller.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.dao.ICompanyDao;
import com.zalvono.finance.comp.util.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 保险公司数据库操作接口实现
 */
public class CompanyDaoImpl implements ICompanyDao {
    private Dao<Company, Integer> companyDao;

    /**
     * If getDao fails, the exception is only printed and companyDao stays null.
     */
    public CompanyDaoImpl(DBHelper helper) {
        try {
            companyDao = helper.getDao(Company.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Company> findAll() {
        List<Company> list;
        try {
            list = companyDao.queryBuilder().orderBy("com_order", true).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<Company>();
        }


        return list;
    }

    @Override
    public List<Company> findAllOfCount(long offset, long limit) {
        List<Company> list;
        try {
            // Paging skips offset rows and returns at most limit rows, sorted by com_desc
            // descending. For example, offset 20 and limit 10 gives rows 21 to 30 of that order.
            list = companyDao.queryBuilder().limit(limit).offset(offset)
                    .orderBy("com_desc", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<Company>();
        }

        return list;
    }

    @Override
    public Company findByCode(String code) throws SQLException {
        QueryBuilder<Company, Integer> queryBuilder = companyDao.queryBuilder();
        queryBuilder.where().eq("com_code", code);
        // queryForFirst yields null when no row has this com_code.
        return queryBuilder.queryForFirst();
    }
}
