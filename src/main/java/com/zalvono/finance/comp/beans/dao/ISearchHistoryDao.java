package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.SearchHistory;

import java.util.List;

/**
 * 查询历史
 */
public interface ISearchHistoryDao {
    /**
     * 保存新的查询条件
     *
     * @param searchHistory 新的查询条件
     */
    public void saveSearchHistory(SearchHistory searchHistory);

    /**
     * 查询所有查询历史
     *
     * @return 所有查询历史
     */
    public List<SearchHistory> findAll();

    /**
     * 根据关键字查询查询条件
     *
     * @param keyword 关键字
     * @return 查询条件
     */
    public SearchHistory findSearchHistoryByKeyword(String keyword);

    /**
     * 更新查询条件
     *
     * @param searchHistory 新的查询条件
     */
    public void update(SearchHistory searchHistory);
}
