/*
 * Manages favorite records keyed by product id through an ORMLite DAO from DBHelper. It also pages
 * favorited products by joining favorites to the product and company tables with raw SQL. findAll
 * keeps only rows with status 1, and updateFavorites sets status to 1 for records whose status is
 * 0. Every method prints SQLExceptions instead of throwing them.
 */
package com.zalvono.finance.comp.beans.dao.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zalvono.finance.comp.beans.Company;
import com.zalvono.finance.comp.beans.Favorites;
import com.zalvono.finance.comp.beans.Product;
import com.zalvono.finance.comp.beans.dao.IFavoritesDao;
import com.zalvono.finance.comp.util.DBHelper;
import com.zalvono.finance.comp.util.Log;
import com.zalvono.finance.comp.util.SQLBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏数据库操作接口实现
 */
public class FavoritesDaoImpl implements IFavoritesDao {
    private Dao<Favorites, Integer> favoritesDao;

    public FavoritesDaoImpl(DBHelper helper) {
        try {
            favoritesDao = helper.getDao(Favorites.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveFavorites(Favorites favorites) {
        try {
            // create always inserts a new row; it does not replace an existing favorite for the
            // same product.
            favoritesDao.create(favorites);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Favorites> findAll() {
        List<Favorites> list;
        try {
            // 只查询 status 为 1 的收藏
            list = favoritesDao.queryBuilder().orderBy("date_time",false).where().like("status", 1).query();
        } catch (SQLException e) {
            e.printStackTrace();
            list = new ArrayList<Favorites>();
        }
        return list;
    }

    @Override
    public Favorites findFavoritesByProductCode(String productCode) {
        Favorites favorite;
        try {
            QueryBuilder<Favorites, Integer> qb = favoritesDao.queryBuilder();
            qb.where().eq("product_id", productCode);
            // queryForFirst gives null when the product has no favorite row.
            favorite = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            favorite = null;
        }
        return favorite;
    }

    @Override
    public void deleteFavorites(String productCode) {
        try {
            DeleteBuilder<Favorites, Integer> builder = favoritesDao.deleteBuilder();
            Where<Favorites, Integer> where = builder.where();
            where.eq("product_id", productCode);
            // where.prepare() returns a general prepared statement, so it is cast to
            // PreparedDelete for Dao.delete. Every row with this product_id is removed.
            PreparedDelete<Favorites> deleteSql = (PreparedDelete<Favorites>) where.prepare();
            favoritesDao.delete(deleteSql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean updateFavorites(Favorites favorites) {
        // Returns false only after a successful update of a status-0 record. A nonzero status, or
        // an update that throws, returns true.
        int status = favorites.getStatus();
        if (status == 0) {
            String productCode = favorites.getProductId();
            try {
                String sql = " update T_FAVORITES set status='1' where product_id=?";
                // Updates every favorites row with this product_id, and leaves the passed object's
                // own status field at 0.
                favoritesDao.updateRaw(sql, String.valueOf(productCode));
                return false;
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        return true;
    }
    
    @Override
    public List<Product> queyForPage(long offset,long limit) {
    	List<Product> list = null;
		try {
			StringBuilder sqlBuilder = new StringBuilder();
			// The column order fixes the indexes read below: 0 code, 1 short name, 2 company name,
			// 3 base_num, 4 feeTable, 5 conditionFormula, 6 hotSales, 7 calcType.
			sqlBuilder.append("SELECT a.product_code,a.product_abb_name,c.com_name,a.base_num,a.feeTable,a.conditionFormula,a.hotSales,a.calcType")
					  .append(" FROM ")
					  .append("T_FAVORITES").append(" as b")
					  .append(" LEFT JOIN ")
					  .append("t_product").append(" as a").append(" on a.product_code = b.product_id")
					  .append(" LEFT JOIN ")
					  .append("t_company").append(" c").append(" on c.com_code = a.owner_com")
					  .append(" where a.product_name<>'' ");

			// The where clause drops favorites with no matching product, since a failed LEFT JOIN
			// leaves product_name null and null<>'' is not true. The ordering column, direction
			// and page bounds are then handed to SQLBuilder to append.
			SQLBuilder.appendOrder(sqlBuilder, " b.date_time", "desc");
			SQLBuilder.appendPage(sqlBuilder, offset, limit);

			String sql = sqlBuilder.toString();
			Log.i(getClass().getCanonicalName(), sql);

			list = new ArrayList<Product>();
			GenericRawResults<String[]> genericRawResults = favoritesDao.queryRaw(sql);
			List<String[]> results = genericRawResults.getResults();
			if (results != null && results.size() > 0) {
				for (int i = 0; i < results.size(); i++) {
					String[] item = results.get(i);
					Product p = new Product();
					p.setProductCode(item[0]);
					p.setProductAbbName(item[1]);
					// Only the company name is read, passed as the first Company constructor
					// argument with null as the second.
					p.setCompanyOwerCom(new Company(item[2],null));
					p.setBaseNum(item[3]);
					p.setFeeTable(item[4]);
					p.setConditionFormula(item[5]);
					p.setHotSales(item[6]);
					p.setCalcType(item[7]);
	
					list.add(p);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A failure partway through the loop discards rows already read and returns an empty
			// list.
			list = new ArrayList<Product>();
		}
		return list;
	}
}
