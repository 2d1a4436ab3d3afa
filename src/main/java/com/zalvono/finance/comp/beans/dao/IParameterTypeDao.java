package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.ParameterType;

import java.util.List;

/**
 * 字典数据
 */
public interface IParameterTypeDao {
    /**
     * 查询所有字典数据
     *
     * @return 所有字典数据
     */
    public List<ParameterType> findAll();

    /**
     * 根据名称查询
     *
     * @param name 名称
     * @return 字典数据
     */
    public String findByName(String name);
}
