/*
 * Marks entities the cache stores; getClassName returns the runtime class's full name.
 */
package com.solmeren.starter.plugins.cache.common;

/**
 * 可放入缓存的实体需实现该接口
 */
public interface AdminCacheable {

    /**
     * 获取类名称
     *
     * @return
     */
    default String getClassName() {
        return this.getClass().getName();
    }

}
