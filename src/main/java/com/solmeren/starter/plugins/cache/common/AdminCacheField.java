/*
 * Holds the key and tenant read from a cached entity's fields. tenantId starts at DEFAULT_TENANT,
 * so entities without a tenant field share one tenant.
 */
package com.solmeren.starter.plugins.cache.common;

import com.solmeren.starter.plugins.cache.common.constant.CacheConstant;

import java.io.Serializable;

import lombok.Data;

/**
 * 缓存实体上 @AdminCacheKey 与 @AdminCacheTenantId 字段的值；没有租户字段的实体存放在 default_tenant 下
 */
@Data
public class AdminCacheField {

    private Serializable key;

    private Serializable tenantId = CacheConstant.DEFAULT_TENANT;
}
