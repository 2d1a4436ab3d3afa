/*
 * Looks up parameter types through an ORMLite DAO from DBHelper; findByName searches by type name
 * and returns a type code.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.zalvono.finance.comp.beans.ParameterType;
import com.zalvono.finance.comp.beans.dao.IParameterTypeDao;
import com.zalvono.finance.comp.util.DBHelper;

import java.sql.SQLException;
import java.util.List;

/**
 * 字典类型具体
 */
public class ParameterTypeDaoImpl implements IParameterTypeDao {
    private Dao<ParameterType, String> parameterTypeDao;

    public ParameterTypeDaoImpl(DBHelper helper) {
        try {
            parameterTypeDao = helper.getDao(ParameterType.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<ParameterType> findAll() {
        return null;
    }

    @Override
    public String findByName(String name) {
        // Stays null if the query builder is null or the query throws.
        List<ParameterType> parameterTypes = null;
        try {
            QueryBuilder<ParameterType, String> qb = parameterTypeDao.queryBuilder();
            if (qb != null) {
                // Only type_code is selected, so other fields of the returned objects stay unset.
                // At most 50 rows come back, and name goes into LIKE unchanged, so % or _ act as
                // wildcards.
                parameterTypes = qb.selectColumns("type_code").limit(50).where().like("type_name", name).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Returns the type code of the first match, or null when nothing matches or the query fails.
        return parameterTypes != null && parameterTypes.size() > 0 ? parameterTypes.get(0).getTypeCode() : null;
    }
}
