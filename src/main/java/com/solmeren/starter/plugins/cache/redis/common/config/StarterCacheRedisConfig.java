/*
 * Binds the gc.starter.cache.redis properties: host, port and timeouts for a single node, plus
 * pool, sentinel and cluster settings. The nested objects are created up front, so they are never
 * null even when the properties leave them out.
 */
package com.solmeren.starter.plugins.cache.redis.common.config;

import com.solmeren.starter.plugins.cache.redis.common.Cluster;
import com.solmeren.starter.plugins.cache.redis.common.Sentinel;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.JedisPoolConfig;

/**
 * redis 配置，gc.starter.cache.redis.mode 选择 StarterCacheRedisBeanConfig 创建的连接池
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "gc.starter.cache.redis")
public class StarterCacheRedisConfig {

    private String host = "127.0.0.1";

    private int port = 6379;

    /**
     * 连接超时（毫秒）
     */
    private int connectionTimeout = 2000;

    /**
     * 读写超时（毫秒）
     */
    private int soTimeout = 2000;

    private String password;

    /**
     * database is an int, so when no value is set it stays 0.
     */
    private int database;

    private JedisPoolConfig pool = new JedisPoolConfig();

    private Sentinel sentinel = new Sentinel();

    private Cluster cluster = new Cluster();
}
