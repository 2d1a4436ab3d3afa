/*
 * Wraps an ORMLite Dao for SysLog rows, fetched once from DBHelper in the constructor, to add,
 * list and remove log entries. Every method catches SQLException, prints the stack trace and does
 * not rethrow it, so callers never see a database failure. When the query fails, findAll returns
 * an empty list.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalvono.finance.comp.beans.SysLog;
import com.zalvono.finance.comp.beans.dao.ISysLogDao;
import com.zalvono.finance.comp.util.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SysLogDaoImpl implements ISysLogDao {
	private DBHelper dbHelper;
	/**
	 * Stays null if getDao fails, so every method depends on the constructor having succeeded.
	 */
	private Dao<SysLog, Integer> sysLogDao;

	public SysLogDaoImpl(DBHelper dbHelper) {
		super();
		this.dbHelper = dbHelper;
		try {
			sysLogDao = this.dbHelper.getDao(SysLog.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void save(SysLog sysLog) {
		try {
			sysLogDao.create(sysLog);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<SysLog> findAll() {
		List<SysLog> list;
		QueryBuilder<SysLog, Integer> queryBuilder = sysLogDao.queryBuilder();
		try {
			list = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
			list = new ArrayList<SysLog>();
		}
		return list;
	}

	@Override
	public void delete(List<SysLog> list) {
		try {
			sysLogDao.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deleteAll() {
		try {
			// No where clause is set, so every row in the table is deleted.
			sysLogDao.deleteBuilder().delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
