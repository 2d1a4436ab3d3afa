package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.Company;

import java.sql.SQLException;
import java.util.List;

/**
 * 保险公司数据库操作接口
 */
public interface ICompanyDao {
    /**
     * 查询所有保险公司列表
     *
     * @return 保险公司列表
     */
    public List<Company> findAll();

    /**
     * 保险公司分页查询
     *
     * @param offset 起始位置
     * @param limit  最大条数
     * @return 保险公司列表
     */
    public List<Company> findAllOfCount(long offset, long limit);

    /**
     * 根据代码查询保险公司信息
     *
     * @param code 保险公司代码
     * @return 保险公司信息
     */
    public Company findByCode(String code) throws SQLException;
}
