/*
 * Publishes cache commands over Redis pub/sub by serializing each Command to JSON with fastjson
 * and sending it on the channel named by the configured cache prefix. The Redis subscriber listens
 * on that same channel. The bean is active when the IStarterCachePub component property names this
 * class or is absent.
 */
package com.solmeren.starter.plugins.cache.redis.pub;

import com.alibaba.fastjson.JSON;
import com.solmeren.starter.plugins.cache.common.config.StarterCacheConfig;
import com.solmeren.starter.plugins.cache.pubsub.common.Command;
import com.solmeren.starter.plugins.cache.pubsub.common.IStarterCachePub;
import com.solmeren.starter.plugins.cache.redis.common.IRedisPool;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

/**
 * 缓存插件PUB/SUB的消息发布者 redis实现类
 *
 */
@Component
@ConditionalOnProperty(
        prefix = "gc.starter.component",
        name = "IStarterCachePub",
        havingValue = "RedisStarterCachePubImpl",
        matchIfMissing = true
)
public class RedisStarterCachePubImpl implements IStarterCachePub {

    private static final Logger log = LoggerFactory.getLogger(RedisStarterCachePubImpl.class);

    /**
     * 资源池
     */
    @Autowired
    private IRedisPool redisPool;
    @Autowired
    private StarterCacheConfig cacheConfig;

    @Override
    public void publish(Command command) {
        try (Jedis jedis = redisPool.getResource()) {
            // The connection is borrowed from the pool for this single publish and returned when
            // try-with-resources closes it.
            jedis.publish(cacheConfig.getPrefix(), JSON.toJSONString(command));
        } catch (Exception e) {
            // A failure is only logged, so the caller gets no signal that the command was not
            // sent.
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }

}
