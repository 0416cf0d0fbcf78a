/*
 * Gathers every IAdminCacheCallBack bean into a static map keyed by the cache class each one
 * reports. This lets the static putCallBack and removeCallBack consult it without holding a bean,
 * and a class with no callback always passes.
 */
package com.solmeren.starter.plugins.cache.common.callback;

import com.solmeren.starter.plugins.cache.common.AdminCacheable;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * 缓存回调的登记处：按缓存实体类登记 IAdminCacheCallBack 的 bean，供 Cache 在存入和删除时通知
 */
@Component
public class AdminCacheCallBackContext {

    private static final Map<Class, IAdminCacheCallBack> CALL_BACK_MAP = new ConcurrentHashMap<>();

    public AdminCacheCallBackContext(ObjectProvider<IAdminCacheCallBack> callBacks) {
        // When two callbacks report the same class, the later one in order replaces the earlier.
        // The map is static and is filled only once Spring builds this bean.
        callBacks.orderedStream().forEach(callBack -> CALL_BACK_MAP.put(callBack.getCacheClass(), callBack));
    }

    /**
     * 存入通知，回调返回 false 时不存入
     */
    public static boolean putCallBack(AdminCacheable cacheable) {
        // Looks up by the object's runtime class, so a subclass of a registered class finds no
        // callback and is allowed.
        IAdminCacheCallBack callBack = CALL_BACK_MAP.get(cacheable.getClass());
        return callBack == null || callBack.putCallBack(cacheable);
    }

    /**
     * 删除通知
     */
    public static boolean removeCallBack(Class<?> clazz, Serializable tenant, Serializable key) {
        IAdminCacheCallBack callBack = CALL_BACK_MAP.get(clazz);
        return callBack == null || callBack.removeCallBack(clazz, tenant, key);
    }
}
