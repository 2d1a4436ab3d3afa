package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Product;

import java.sql.SQLException;
import java.util.List;

/**
 * 保险产品
 */
public interface IProductDao {
    /**
     * 按名称查找产品
     *
     * @param productName 产品名称
     * @return 产品列表
     */
    public List<Product> findProductListByName(String productName);

    /**
     * 按条件查询产品
     *
     * @param keyWord         按关键字过滤
     * @param companyCode     按保险公司过滤
     * @param productTypeCode 按保险产品分类过滤
     * @return 产品列表
     */
    public List<Product> findProductList(String keyWord, String companyCode, String productTypeCode);

    /**
     * 按代码查找产品
     *
     * @param productCode 产品代码
     * @return 产品信息
     */
    public Product findProductByProductCode(String productCode);

    /**
     * 按保险公司分组统计产品数量
     *
     * @return 保险公司列表
     */
    public List<Company> groupProductNum() throws SQLException;

    /**
     * 产品点击量+1
     *
     * @param productCode 产品代码
     */
    public void increaseHitNum(final String productCode);

    /**
     * 保存产品信息
     *
     * @param product 产品信息
     */
    public void saveProduct(final Product product) throws SQLException;

    /**
     * 更新产品信息
     *
     * @param product 产品信息
     */
    public void updateProduct(final Product product) throws SQLException;

    /**
     * 查询公司所有产品最大的版本号
     * @param companyCode 保险公司代码
     * @return 最大版本号
     */
    public int findMaxVersionOfCompany(String companyCode);

    /**
     * 查询公司所有产品的个数
     * @param companyCode 保险公司代码
     * @return 产品个数
     */
    public int findProductCountOfCompany(String companyCode);

	/**
	 * 批量导入产品
	 * @param saveProductList 产品列表
	 * @throws Exception
	 */
	public void batchSave(final List<Product> saveProductList) throws Exception;
}
