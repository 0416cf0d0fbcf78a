/*
 * Subscribes to the Redis channel named by the configured cache prefix and hands each received
 * message, decoded from JSON into a Command, to the shared message handler. Spring calls run at
 * startup as a command-line runner with order 15. run starts a background thread that holds one
 * pooled connection in a blocking subscribe with this object as the listener, so startup is not
 * held up.
 */
package com.solmeren.starter.plugins.cache.redis.sub;

import com.alibaba.fastjson.JSON;
import com.solmeren.starter.plugins.cache.common.config.StarterCacheConfig;
import com.solmeren.starter.plugins.cache.pubsub.common.Command;
import com.solmeren.starter.plugins.cache.pubsub.common.StarterCacheSubMsgHandler;
import com.solmeren.starter.plugins.cache.redis.common.IRedisPool;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

@Component
@Order(15)
@ConditionalOnProperty(
        prefix = "gc.starter.component",
        name = "RedisStarterCacheSubImpl",
        havingValue = "RedisStarterCacheSubImpl",
        matchIfMissing = true
)
public class RedisStarterCacheSubImpl extends JedisPubSub implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(RedisStarterCacheSubImpl.class);

    @Resource
    private IRedisPool redisPool;
    @Autowired
    private StarterCacheConfig cacheConfig;
    @Autowired
    private StarterCacheSubMsgHandler starterCacheSubMsgHandler;

    @Override
    public void onMessage(String channel, String message) {
        // The message must be the fastjson form of Command, as the Redis publisher produces it.
        // The channel argument is not checked because only one channel is subscribed.
        Command command = JSON.parseObject(message, Command.class);
        starterCacheSubMsgHandler.handle(command);
    }

    @Override
    public void run(String... args) throws Exception {
        log.info("----------------------------------------");
        log.info("开启redis消息订阅");
        String channel = cacheConfig.getPrefix();
        // run returns as soon as the thread starts, and the loop below keeps the subscription
        // alive.
        new Thread(() -> {
            while (true) {
                // subscribe blocks until unsubscribed; only a failure leads to a retry
                try (Jedis jedis = redisPool.getResource()) {
                    jedis.subscribe(RedisStarterCacheSubImpl.this, channel);
                    // Reached only when subscribe returns without an exception. Control then falls
                    // to the return below, and the thread stops without subscribing again.
                    log.error("redis 订阅频道: {} 异常", channel);
                } catch (Exception e) {
                    log.error("redis 订阅频道: {} 异常 ，10秒后重试, 原因: {}", channel, ExceptionUtils.getStackTrace(e));
                    try {
                        // Waits 10 seconds, then loops back to subscribe again with a fresh pooled
                        // connection.
                        TimeUnit.SECONDS.sleep(10L);
                        continue;
                    } catch (InterruptedException interruptedException) {
                        // An interrupt during the wait is logged, and the return below then ends
                        // the thread, so no further retries happen.
                        log.error(ExceptionUtils.getStackTrace(interruptedException));
                    }
                }
                return;
            }
        }).start();
        log.info("----------------------------------------");
    }

}
