package com.solmeren.starter.common.mybatis.service;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.dao.BaseDao;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The service base: MyBatis-Plus' IService with the paging of a SearchDTO, the repeat checks, and
 * the *WithDp forms, whose statements the current data rule narrows. The service implementations
 * extend MyBatis-Plus' ServiceImpl, whose mapper is a BaseDao.
 */
public interface ISuperService<T> extends IService<T> {

    default BaseDao<T> getBaseDao() {
        return (BaseDao<T>) getBaseMapper();
    }

    default PageVO<T> page(SearchDTO searchDTO, Wrapper<T> queryWrapper) {
        return new PageVO<>(page(new Page<>(searchDTO.getCurrent(), searchDTO.getSize()), queryWrapper));
    }

    default PageVO<T> pageWithDp(SearchDTO searchDTO, Wrapper<T> queryWrapper) {
        return new PageVO<>(getBaseDao().selectPageWithDp(new Page<>(searchDTO.getCurrent(), searchDTO.getSize()), queryWrapper));
    }

    default void delete(Wrapper<T> wrapper) {
        remove(wrapper);
    }

    default void deleteById(String id) {
        removeById(id);
    }

    default void deleteWithDp(Wrapper<T> wrapper) {
        getBaseDao().deleteWithDp(wrapper);
    }

    default void deleteByIdWithDp(Serializable id) {
        getBaseDao().deleteByIdWithDp(id);
    }

    default boolean updateByIdWithDp(T entity) {
        return getBaseDao().updateByIdWithDp(entity) > 0;
    }

    default boolean updateWithDp(Wrapper<T> updateWrapper) {
        return getBaseDao().updateWithDp(null, updateWrapper) > 0;
    }

    default T getByIdWithDp(Serializable id) {
        return getBaseDao().selectByIdWithDp(id);
    }

    default T getEntityByField(SFunction<T, ?> field, Object value) {
        return getOne(new LambdaQueryWrapper<T>().eq(field, value), false);
    }

    /** The row with the value in the current user's tenant. */
    default T getEntityByFieldTenant(SFunction<T, ?> field, Object value) {
        CurrentUserBase user = UserUtils.getCurrentUser(false);
        QueryWrapper<T> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq(user != null, column("tenantId"), user == null ? null : user.getTenantId());
        return getOne(queryWrapper.lambda().eq(field, value), false);
    }

    /** True when a row has the value. */
    default boolean repeatGlobal(SFunction<T, ?> field, Object value) {
        return count(new LambdaQueryWrapper<T>().eq(field, value)) > 0;
    }

    /** True when a row other than the one with the id has the value. */
    default boolean repeatGlobal(SFunction<T, ?> idField, Object id, SFunction<T, ?> field, Object value) {
        LambdaQueryWrapper<T> queryWrapper = new LambdaQueryWrapper<T>().eq(field, value);
        queryWrapper.ne(id != null && StringUtils.isNotBlank(id.toString()), idField, id);
        return count(queryWrapper) > 0;
    }

    /** True when a row other than the one with the id has the value in the field named. */
    default boolean repeatGlobal(String id, String name, String value) {
        return repeat(id, name, value, null);
    }

    /**
     * True when a row other than the one with the id has the value in the field named, within the
     * tenant given, or the current user's tenant for GlobalConst.RepeatStrategy.TENANT.
     */
    default boolean repeat(String id, String name, String value, String tenantIdOrStrategy) {
        String tenantId = tenantIdOrStrategy;
        if (GlobalConst.RepeatStrategy.TENANT.equals(tenantIdOrStrategy)) {
            CurrentUserBase user = UserUtils.getCurrentUser(false);
            tenantId = user == null ? null : user.getTenantId();
        }
        QueryWrapper<T> queryWrapper = new QueryWrapper<T>().eq(column(name), value);
        queryWrapper.ne(StringUtils.isNotBlank(id), column("id"), id);
        queryWrapper.eq(StringUtils.isNotBlank(tenantId), column("tenantId"), tenantId);
        return count(queryWrapper) > 0;
    }

    /** The column of an entity field; only the entity's own fields are accepted. */
    default String column(String property) {
        TableInfo tableInfo = TableInfoHelper.getTableInfo(getEntityClass());
        if (Objects.equals(property, tableInfo.getKeyProperty())) {
            return tableInfo.getKeyColumn();
        }
        return tableInfo.getFieldList().stream().filter(f -> f.getProperty().equals(property))
                .map(TableFieldInfo::getColumn).findFirst()
                .orElseThrow(() -> new GlobalException("字段不存在: " + property, 400));
    }
}
