/*
 * Chooses which caches a removal clears: the local node only, the middleware only, or both, coded
 * 1 to 3.
 */
package com.solmeren.starter.plugins.cache.common.constant;

/**
 * 缓存删除策略
 */
public enum CacheRemovePolicy {
    INNER_ONLY(1, "仅从当前缓存中删除"),
    MIDDLE_WARE_ONLY(2, "仅从中间件缓存删除"),
    ALL(3, "当前节点缓存以及中间件缓存都删除");

    private int type;
    private String desc;

    CacheRemovePolicy(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }
}
