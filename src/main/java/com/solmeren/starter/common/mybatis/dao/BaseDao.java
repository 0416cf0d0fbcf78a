/*
 * Declares data-permission variants of the MyBatis-Plus mapper statements, each with a WithDp
 * suffix. The @Param names come from MyBatis-Plus Constants, so SQL written against the standard
 * parameter names binds to these methods too. Renaming a parameter would break that binding.
 */
package com.solmeren.starter.common.mybatis.dao;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Constants;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * The mapper base of the DAOs: MyBatis-Plus' statements, and the same statements under the names
 * *WithDp, which the SQL injector registers (mybatis.injector.methods) and the data rule of the current user
 * narrows.
 */
public interface BaseDao<T> extends BaseMapper<T> {

    int deleteByIdWithDp(Serializable id);

    int deleteByMapWithDp(@Param(Constants.COLUMN_MAP) Map<String, Object> columnMap);

    int deleteWithDp(@Param(Constants.WRAPPER) Wrapper<T> wrapper);

    int deleteBatchIdsWithDp(@Param(Constants.COLLECTION) Collection<? extends Serializable> idList);

    int updateByIdWithDp(@Param(Constants.ENTITY) T entity);

    int updateWithDp(@Param(Constants.ENTITY) T entity, @Param(Constants.WRAPPER) Wrapper<T> updateWrapper);

    T selectByIdWithDp(Serializable id);

    List<T> selectBatchIdsWithDp(@Param(Constants.COLLECTION) Collection<? extends Serializable> idList);

    List<T> selectByMapWithDp(@Param(Constants.COLUMN_MAP) Map<String, Object> columnMap);

    T selectOneWithDp(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

    /**
     * Returns an Integer count, which cannot go above Integer.MAX_VALUE.
     */
    Integer selectCountWithDp(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

    List<T> selectListWithDp(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

    List<Map<String, Object>> selectMapsWithDp(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

    /**
     * As with MyBatis-Plus selectObjs, only the first column of each row is returned.
     */
    List<Object> selectObjsWithDp(@Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

    <E extends IPage<T>> E selectPageWithDp(E page, @Param(Constants.WRAPPER) Wrapper<T> queryWrapper);

    <E extends IPage<Map<String, Object>>> E selectMapsPageWithDp(E page, @Param(Constants.WRAPPER) Wrapper<T> queryWrapper);
}
