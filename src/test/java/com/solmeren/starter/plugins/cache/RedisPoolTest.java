/*
 * Takes a Jedis connection from an IRedisPool and pings it. The first test uses the test context's
 * pool; the second starts a separate context holding only the program's Redis configuration
 * classes, with the mode switched. ApplicationContextRunner builds that context for the run and
 * closes it after the lambda, so the sentinel pool does not outlive its test.
 */
package com.solmeren.starter.plugins.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.plugins.cache.redis.common.IRedisPool;
import com.solmeren.starter.plugins.cache.redis.common.RedisNativePoolImpl;
import com.solmeren.starter.plugins.cache.redis.common.config.StarterCacheRedisBeanConfig;
import com.solmeren.starter.plugins.cache.redis.common.config.StarterCacheRedisConfig;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.env.Environment;

import redis.clients.jedis.Jedis;

/**
 * The Redis pool of each mode: the shipped STANDALONE one of the test context; SENTINEL in a context of the program's
 * Redis classes alone, with the shipped settings but the mode.
 */
class RedisPoolTest extends AbstractServerTest {

    @Resource
    private IRedisPool redisPool;
    @Resource
    private Environment environment;

    @Test
    void standalonePoolGivesAWorkingConnection() {
        // Closing the Jedis in try-with-resources hands it back to the pool.
        try (Jedis jedis = redisPool.getResource()) {
            assertThat(jedis.ping()).isEqualTo("PONG");
        }
    }

    @Test
    void sentinelPoolGivesAWorkingConnection() {
        redisContext("SENTINEL").run(context -> {
            try (Jedis jedis = context.getBean(IRedisPool.class).getResource()) {
                assertThat(jedis.ping()).isEqualTo("PONG");
            }
        });
    }

    private ApplicationContextRunner redisContext(String mode) {
        // Only mode, sentinel.master and sentinel.nodes are given. Master and nodes are copied
        // from the test environment, and a key missing there would be concatenated as the text
        // "null".
        String prefix = "gc.starter.cache.redis.";
        // ConfigurationPropertiesAutoConfiguration is added so the property values given here are
        // bound into the Redis config classes.
        return new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class))
                .withUserConfiguration(StarterCacheRedisConfig.class, StarterCacheRedisBeanConfig.class, RedisNativePoolImpl.class)
                .withPropertyValues(prefix + "mode=" + mode,
                        prefix + "sentinel.master=" + environment.getProperty(prefix + "sentinel.master"),
                        prefix + "sentinel.nodes=" + environment.getProperty(prefix + "sentinel.nodes"));
    }
}
