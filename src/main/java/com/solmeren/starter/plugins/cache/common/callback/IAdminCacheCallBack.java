package com.solmeren.starter.plugins.cache.common.callback;

import com.solmeren.starter.plugins.cache.common.AdminCacheable;

import java.io.Serializable;

/**
 * 缓存回调
 */
public interface IAdminCacheCallBack<CacheClass> {

    /**
     * 缓存实体类
     */
    Class getCacheClass();

    /**
     * 缓存值变化通知回调
     *
     * @param cacheable
     */
    boolean putCallBack(AdminCacheable cacheable);

    /**
     * 缓存key删除通知回调
     *
     * @param clazz
     * @param tenant
     * @param uniqueKey
     */
    boolean removeCallBack(Class clazz, Serializable tenant, Serializable uniqueKey);
}
