package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.SysLog;

import java.util.List;

/**
 * 系统日志接口
 */
public interface ISysLogDao {
    /**
     * 保存系统日志
     *
     * @param sysLog 系统日志
     */
    public void save(SysLog sysLog);

    /**
     * 查询所有系统日志
     *
     * @return 所有系统日志
     */
    public List<SysLog> findAll();

    /**
     * 批量删除系统日志
     *
     * @param sysLogList 系统日志
     */
    public void delete(List<SysLog> sysLogList);

    /**
     * 删除所有日志
     */
    public void deleteAll();
}
