/*
 * Persists search keywords and reads them back through an ORMLite Dao. Save and update print or
 * log SQLException instead of throwing. The finders return null or an empty list on failure, so no
 * method here passes SQLException on to callers. findAll supplies a short recent list, and
 * findSearchHistoryByKeyword locates one entry by its keyword, which update can then write back.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.zalvono.finance.comp.beans.SearchHistory;
import com.zalvono.finance.comp.beans.dao.ISearchHistoryDao;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDaoImpl implements ISearchHistoryDao {

    private Dao<SearchHistory, Integer> searchHistoryDao;
    private static final String TAG = "SearchHistoryDaoImpl";

    public SearchHistoryDaoImpl(DBHelper db) {
        try {
            searchHistoryDao = db.getDao(SearchHistory.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveSearchHistory(SearchHistory sh) {
        try {
            searchHistoryDao.create(sh);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public SearchHistory findSearchHistoryByKeyword(String keyword) {
        List<SearchHistory> searchHistorys = null;
        try {
            // No wildcards, so SQLite LIKE matches the whole keyword, ignoring ASCII case. The
            // first match is returned, or null when there is none or the query fails.
            searchHistorys = searchHistoryDao.queryBuilder().where().like("keyword", keyword).query();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return searchHistorys != null && searchHistorys.size() > 0 ? searchHistorys.get(0) : null;
    }

    @Override
    public List<SearchHistory> findAll() {
        List<SearchHistory> list;
        try {
            // Returns at most the 20 newest entries, newest first by date_time; a failure yields
            // an empty list.
            list = searchHistoryDao.queryBuilder().limit(20).orderBy("date_time", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
            list = new ArrayList<SearchHistory>();
        }
        return list;
    }

    @Override
    public void update(SearchHistory sh) {
        try {
            // ORMLite's update matches the row by the entity's id, so sh needs its id set, as
            // entities returned by findSearchHistoryByKeyword have.
            searchHistoryDao.update(sh);
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

}
