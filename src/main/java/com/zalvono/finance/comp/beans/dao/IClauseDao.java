package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.Clause;

import java.util.List;

/**
 * 条款数据库操作接口
 */
public interface IClauseDao {
    /**
     * 根据产品代码查询相关条款
     *
     * @param productCode 产品代码
     * @return 相关条款信息
     */
    public Clause findClause(String productCode);

    /**
     * 保存条款信息
     *
     * @param clause 条款信息
     */
    public void saveClause(Clause clause);

	/**
	 * 批量保存
	 * @param clauseList 条款
	 */
	public void batchSave(List<Clause> clauseList) throws Exception;
}
