/*
 * Stores and looks up clause records through an ORMLite DAO taken from DBHelper. saveClause
 * replaces any row with the same product code. batchSave runs saveClause for each element inside
 * one batch task and then empties the object cache. Most failures are printed rather than thrown.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.zalvono.finance.comp.beans.Clause;
import com.zalvono.finance.comp.beans.dao.IClauseDao;
import com.zalvono.finance.comp.util.DBHelper;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 条款数据库操作接口实现类
 */
public class ClauseDaoImpl implements IClauseDao {
    private Dao<Clause, Integer> clauseDao;

    /**
     * If getDao fails, the exception is only printed and clauseDao stays null.
     */
    public ClauseDaoImpl(DBHelper helper) {
        try {
            clauseDao = helper.getDao(Clause.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Clause findClause(String productCode) {
        Clause clause;
        try {
            // LIKE gets productCode with no added wildcards, so any % or _ in it acts as a
            // pattern. The first match is returned, or null when nothing matches or the query
            // fails.
            List<Clause> list = clauseDao.queryBuilder().where().like("product_code", productCode).query();
            clause = list.size() > 0 ? list.get(0) : null;
        } catch (SQLException e) {
            e.printStackTrace();
            clause = null;
        }
        return clause;
    }

    @Override
    public void saveClause(Clause clause) {
        try {
        	String productCode = String.valueOf(clause.getProductCode());
        	String sql = "select * from t_clause where product_code=?";
        	List<String[]> lists = clauseDao.queryRaw(sql, productCode).getResults();
        	// Deleting first keeps one row per product code, because createOrUpdate matches
        	// existing rows only by id.
        	if(lists.size()>0) {
        		sql = " delete from t_clause where product_code=?";
        		clauseDao.executeRaw(sql, productCode);
        	}
            clauseDao.createOrUpdate(clause);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
	@Override
	public void batchSave(final List<Clause> list) throws Exception {
		clauseDao.callBatchTasks(new Callable<Object>() {
			public Object call() throws Exception {
				for (int i = 0; i < list.size(); i++) {
					Clause clause = list.get(i);
					// saveClause prints its own SQLExceptions, so one failing clause does not stop
					// the rest of the batch.
					saveClause(clause);
				}
				return null;
			}
		});
		clearCache();
	}
	private void clearCache() {
	    if (clauseDao.getObjectCache() != null) {
	        clauseDao.getObjectCache().clearAll();
	    }
	}
}
