/*
 * Chooses where a cache read is served from: only the local in-process cache, or directly the
 * middleware cache.
 */
package com.solmeren.starter.plugins.cache.common.constant;

/**
 * 缓存获取策略
 */
public enum CacheGetPolicy {
    // 从当前缓存中获取，不走中间件缓存
    INNER_ONLY(1, "从当前缓存中获取，不走中间件缓存"),
    // 直连中间件缓存获取
    MIDDLE_WARE_ONLY(2, "直连中间件缓存获取");

    private int type;
    private String desc;

    CacheGetPolicy(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }
}
