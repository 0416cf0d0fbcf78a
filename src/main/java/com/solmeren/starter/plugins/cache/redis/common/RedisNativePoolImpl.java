/*
 * Hands out Jedis connections by delegating each request to an injected Jedis pool.
 */
package com.solmeren.starter.plugins.cache.redis.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;
import redis.clients.util.Pool;

/**
 * Registered when the property gc.starter.component.IRedisPool equals RedisNativePoolImpl, or when
 * that property is absent.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "IRedisPool", havingValue = "RedisNativePoolImpl", matchIfMissing = true)
public class RedisNativePoolImpl implements IRedisPool {

    private static final Logger log = LoggerFactory.getLogger(RedisNativePoolImpl.class);


    /**
     * Optional, so the context starts without a pool bean, but the field then stays null.
     */
    @Autowired(required = false)
    private Pool<Jedis> pool;


    @Override
    public Jedis getResource() {
        // Callers own the borrowed connection and should close it to return it.
        return pool.getResource();
    }
}
