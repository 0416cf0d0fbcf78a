/*
 * Chooses where a cache write goes: the local cache only, the middleware with or without
 * publishing, or both.
 */
package com.solmeren.starter.plugins.cache.common.constant;

/**
 * 缓存存储策略
 */
public enum CachePutPolicy {
    // 仅存当前缓存、不存储中间件中
    INNER_ONLY(1, "仅存当前缓存、不存储中间件中"),
    // 直接存储中间件缓存中,默认发布
    MIDDLE_WARE_ONLY(2, "直接存储中间件缓存中,默认发布"),
    // 直接存储中间件缓存中,不发布信息
    MIDDLE_WARE_ONLY_NO_PUBLISH(3, "直接存储中间件缓存中,不发布信息"),
    // 当前缓存与中间件缓存都存储
    ALL(4, "即存储当前缓存、又存储到中间件缓存");

    /**
     * Codes run 1 to 4 in declaration order, so each equals ordinal() plus one.
     */
    private int type;
    private String desc;

    CachePutPolicy(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }
}
