package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.User;

import java.sql.SQLException;
import java.util.List;

/**
 * 用户接口
 */
public interface IUserDao {
    /**
     * 保存用户
     *
     * @param user 用户
     */
    public void saveUser(User user) throws SQLException;

    /**
     * 查询用户列表
     *
     * @return 用户列表
     */
    public List<String[]> findUser();
}
