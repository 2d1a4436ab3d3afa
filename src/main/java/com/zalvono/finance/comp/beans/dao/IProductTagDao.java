package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.ProductTag;

import java.sql.SQLException;
import java.util.List;

/**
 * 保险产品指标
 */
public interface IProductTagDao {
    /**
     * 查询指定保险产品的标签值
     *
     * @param productCode 保险产品代码
     * @return 该保险产品的标签值
     */
    public List<ProductTag> query(String type, String productCode) throws SQLException;

    /**
     * 保存或更新
     *
     * @param productTag 产品标签
     * @throws java.sql.SQLException
     */
    public void save(ProductTag productTag) throws SQLException;
}
