package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.Dictionary;

import java.util.List;

/**
 * 数据字典
 */
public interface IDictionaryDao {
    /**
     * 查询所有数据字典
     *
     * @return 数据字典列表
     */
    public List<Dictionary> findAll();

    /**
     * 根据类型代码查询数据字典
     *
     * @param paramCode 数据字典类型代码
     * @return 数据字典列表
     */
    public List<Dictionary> findDictionaryByCode(String paramCode);

    /**
     * 根据数据字典名称查询具体信息
     *
     * @param paramName 数据字典名称
     * @return 数据字典具体信息
     */
    public Dictionary findDictionary(String paramName);

    /**
     * 根据产品代码查询产品种类名称
     *
     * @param productCode 产品代码
     * @return 产品种类名称
     */
	public List<String> getProductCategorStr(String productCode) throws Exception;

    /**
     * 根据产品代码查询产品种类代码
     *
     * @param productCode 产品代码
     * @return 产品种类代码
     */
	public List<String> getProductCategorCode(String productCode) throws Exception;
}
