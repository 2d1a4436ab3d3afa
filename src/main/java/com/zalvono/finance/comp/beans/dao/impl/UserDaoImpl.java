/*
 * Gives two operations on User rows through an ORMLite Dao fetched from DBHelper in the
 * constructor: inserting one user, and listing every user id with raw SQL.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.zalvono.finance.comp.beans.User;
import com.zalvono.finance.comp.beans.dao.IUserDao;
import com.zalvono.finance.comp.util.DBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for User rows. A failed save is printed and thrown to the caller; a failed query
 * gives an empty list.
 */
public class UserDaoImpl implements IUserDao {

    private Dao<User, Integer> userDao;

    public UserDaoImpl(DBHelper dbHelper) {
        try {
            userDao = dbHelper.getDao(User.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveUser(User user) throws SQLException {
        try {
            userDao.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
            // Unlike the query, this rethrows after printing, so the caller can tell that an
            // insert failed.
            throw e;
        }
    }

    @Override
    public List<String[]> findUser() {
        List<String[]> list;
        try {
            // The table and column names are written out here and match UserParam.TABLE_NAME and
            // U_USER_ID, so renaming either means changing this string too. Each result row is a
            // one-element array holding the id as text.
            String sql = "select user_id from T_USER";
            GenericRawResults<String[]> queryRaw = userDao.queryRaw(sql);
            list = queryRaw.getResults();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<>();
        }
        return list;
    }
}
