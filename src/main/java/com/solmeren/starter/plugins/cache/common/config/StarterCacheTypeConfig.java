package com.solmeren.starter.plugins.cache.common.config;

import lombok.Data;

/**
 * 缓存类型配置：gc.starter.cache.type-config-list 的一项
 */
@Data
public class StarterCacheTypeConfig {

    /**
     * 缓存类型，即缓存类的简单类名，如 SysTokenCache
     */
    private String type;

    /**
     * 有效期（秒），为空或不大于0表示永不过期
     */
    private Integer ttl;
}
