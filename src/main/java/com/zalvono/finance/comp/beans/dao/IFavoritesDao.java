package com.zalvono.finance.comp.beans.dao;

import com.zalvono.finance.comp.beans.Favorites;
import com.zalvono.finance.comp.beans.Product;

import java.util.List;

/**
 * 收藏数据库操作接口
 */
public interface IFavoritesDao {
    /**
     * 保存收藏信息
     *
     * @param favorites 收藏信息
     */
    public void saveFavorites(Favorites favorites);

    /**
     * 查询所有收藏
     *
     * @return 所有收藏
     */
    public List<Favorites> findAll();

    /**
     * 根据产品代码查询收藏记录
     *
     * @param productCode 产品代码
     * @return 收藏记录
     */
    public Favorites findFavoritesByProductCode(String productCode);

    /**
     * 删除该产品代码的收藏记录
     *
     * @param productCode 产品代码
     */
    public void deleteFavorites(String productCode);

    /**
     * 当status为0时，将该产品代码的收藏记录的status更新为1
     *
     * @param favorites 收藏信息
     * @return 已更新返回false，否则返回true
     */
    public boolean updateFavorites(Favorites favorites);
    
    /**
     * 分页查询收藏的产品
     *
     * @return 收藏的产品
     */
    public List<Product> queyForPage(long offset, long limit);
}
