package com.solmeren.starter.plugins.cache.redis.common;

import redis.clients.jedis.Jedis;

/**
 * redis 连接池
 */
public interface IRedisPool {

    /**
     * 取一个连接，用完关闭即归还
     */
    Jedis getResource();
}
