/*
 * Shared string constants for the cache: the key separator, delete/update operation codes, charset
 * name and fallback tenant.
 */
package com.solmeren.starter.plugins.cache.common.constant;

/**
 * 缓存常量
 */
public interface CacheConstant {

    String SPLIT = ":";

    String OPERATE_DELETE = "d";

    String OPERATE_UPDATE = "a";

    String UTF8 = "utf-8";

    String DEFAULT_TENANT = "default_tenant";
}
