package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.PayMode;

import java.sql.SQLException;
import java.util.List;

/**
 * 支付方式数据库操作接口
 */
public interface IPayModeDao {
    /**
     * 保存支付方式
     * @param payMode 支付方式
     * @throws SQLException
     */
    public void save(PayMode payMode) throws SQLException;


    /**
     * 查询付费方式
     * @param productCode 产品代码
     * @return 付费方式
     * @throws SQLException
     */
    public List<PayMode> query(String productCode, String modeType) throws SQLException;

    /**
     * 执行自定义语句
     * @param sql 自定义语句
     * @param args 参数
     * @throws SQLException
     */
    public void rawUpdate(String sql, String... args) throws SQLException;

	/**
	 * 批量导入
	 * @param payModeList 收费方式列表
	 * @throws Exception
	 */
	public void batchSave(List<PayMode> payModeList) throws Exception;
    
    /**
     * 查找基准保费
     * @param feeTable 费率表的表名
     * @param productCode 产品编码
     * @param conditionFormula 条件表达式
     * @return 基准保费
     * @throws SQLException
     */
     public String getFee(String feeTable,String productCode, String conditionFormula) throws SQLException;
}
