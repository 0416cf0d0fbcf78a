/*
 * Binds the gc.starter.cache properties: a key prefix, an initial-load flag and a list of per-type
 * cache settings. When Spring binds the list, its setter also indexes each entry by type into
 * typeConfigMap, which the in-memory cache reads to pick a type's ttl.
 */
package com.solmeren.starter.plugins.cache.common.config;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * 系统缓存配置
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "gc.starter.cache")
public class StarterCacheConfig {

    private static final Logger log = LoggerFactory.getLogger(StarterCacheConfig.class);

    /**
     * 前缀
     */
    private String prefix = "gc";

    /**
     * 是否保持初始化加载
     */
    private Boolean initLoad = true;

    /**
     * 缓存类型配置列表
     */
    private List<StarterCacheTypeConfig> typeConfigList = Lists.newArrayList();


    /**
     * 缓存类型配置映射，key 为类型
     */
    private final Map<String, StarterCacheTypeConfig> typeConfigMap = Maps.newHashMap();

    /**
     * Entries are only added to the map and never cleared. A duplicate type keeps the last entry,
     * and a null list leaves the map unchanged.
     */
    public void setTypeConfigList(List<StarterCacheTypeConfig> typeConfigList) {
        this.typeConfigList = typeConfigList;
        if (typeConfigList != null) {
            log.info("----------------------------------------");
            typeConfigList.forEach(typeConfig -> {
                log.info("{} 类型缓存配置: {}", typeConfig.getType(), typeConfig);
                typeConfigMap.put(typeConfig.getType(), typeConfig);
            });
            log.info("----------------------------------------");
        }
    }
}
