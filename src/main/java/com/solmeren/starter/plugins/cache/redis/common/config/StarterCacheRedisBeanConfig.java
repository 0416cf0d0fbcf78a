/*
 * Creates the Redis client bean that matches gc.starter.cache.redis.mode: a single-server pool for
 * STANDALONE, a sentinel-managed pool for SENTINEL, or a JedisCluster for CLUSTER; if mode is
 * absent or has any other value, none is created. All three builders read the same injected
 * StarterCacheRedisConfig for timeouts, password and pool settings. Each one first rewrites a
 * blank password to null on that shared object and then passes it to the client.
 */
package com.solmeren.starter.plugins.cache.redis.common.config;

import com.solmeren.starter.plugins.cache.redis.common.Cluster;
import com.solmeren.starter.plugins.cache.redis.common.Sentinel;
import com.google.common.base.Splitter;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.Pool;

/**
 * The whole class stays active when gc.starter.component.StarterCacheRedisBeanConfig is unset, and
 * is skipped only when that property holds a different value.
 */
@Configuration
@ConditionalOnProperty(prefix = "gc.starter.component", name = "StarterCacheRedisBeanConfig", havingValue = "StarterCacheRedisBeanConfig", matchIfMissing = true)
public class StarterCacheRedisBeanConfig {

    private static final Logger log = LoggerFactory.getLogger(StarterCacheRedisBeanConfig.class);


    /**
     * Standalone mode connects to one host and port and selects the configured database.
     */
    @Bean
    @ConditionalOnProperty(prefix = "gc.starter.cache.redis", name = "mode", havingValue = "STANDALONE")
    public Pool<Jedis> redisPool4Standalone(StarterCacheRedisConfig redisConfig) {
        log.info("----------------------------------------");
        log.info("初始化单机redis: {}", redisConfig.getHost());
        log.info("----------------------------------------");
        // The pool settings object from the config is handed to the client as is.
        JedisPoolConfig jedisPoolConfig = redisConfig.getPool();
        // Blank or whitespace passwords become null, so they are passed as "no password".
        if (StringUtils.isBlank(redisConfig.getPassword())) {
            redisConfig.setPassword(null);
        }
        // Trailing arguments are client name (none), SSL off and no SSL socket factory, parameters
        // or hostname verifier.
        return new JedisPool(jedisPoolConfig, redisConfig.getHost(),
                redisConfig.getPort(), redisConfig.getConnectionTimeout(), redisConfig.getSoTimeout(),
                redisConfig.getPassword(), redisConfig.getDatabase(), null, false, null,
                null, null);
    }


    /**
     * redis客户端连接池(哨兵)
     */
    @Bean
    @ConditionalOnProperty(prefix = "gc.starter.cache.redis", name = "mode", havingValue = "SENTINEL")
    public Pool<Jedis> redisPool4Sentinel(StarterCacheRedisConfig redisConfig) {
        log.info("----------------------------------------");
        log.info("初始化哨兵redis: {}", redisConfig.getSentinel().getNodes());
        log.info("----------------------------------------");
        JedisPoolConfig jedisPoolConfig = redisConfig.getPool();
        // Same blank-to-null rule as in standalone mode, written back onto the shared config
        // object.
        if (StringUtils.isBlank(redisConfig.getPassword())) {
            redisConfig.setPassword(null);
        }
        Sentinel sentinel = redisConfig.getSentinel();
        // Comma-separated and trimmed, e.g. "h1:26379, h2:26379" gives two entries; the set drops
        // repeats.
        List<String> nodeList = Splitter.on(",").trimResults().splitToList(sentinel.getNodes());
        // JedisSentinelPool takes the sentinels as a set of "host:port" strings, so the entries
        // are passed on unparsed.
        HashSet<String> sentinelsSet = Sets.newHashSet(nodeList);
        // The master name must match the one the sentinels monitor.
        return new JedisSentinelPool(sentinel.getMaster(),
                sentinelsSet, jedisPoolConfig, redisConfig.getConnectionTimeout(),
                redisConfig.getSoTimeout(),
                redisConfig.getPassword(),
                redisConfig.getDatabase());
    }


    /**
     * redis客户端连接池(集群)
     */
    @Bean
    @ConditionalOnProperty(prefix = "gc.starter.cache.redis", name = "mode", havingValue = "CLUSTER")
    public JedisCluster cluster(StarterCacheRedisConfig redisConfig) {
        log.info("----------------------------------------");
        log.info("初始化集群redis: {}", redisConfig.getCluster().getNodes());
        log.info("----------------------------------------");
        // Unlike sentinel mode, cluster mode takes no master name or database; the client
        // discovers the other nodes from the seeds given here.
        Cluster cluster = redisConfig.getCluster();
        List<String> nodeList = Splitter.on(",").trimResults().splitToList(cluster.getNodes());
        // Repeated entries such as "h1:7000, h1:7000" collapse to one, because HostAndPort
        // compares by host and port.
        Set<HostAndPort> clusterNodes = Sets.newHashSet();
        for (String node : nodeList) {
            // Each entry must be "host:port", for example "h1:7000" gives host "h1" and port 7000.
            // An entry with no colon throws ArrayIndexOutOfBoundsException, and a non-numeric port
            // throws NumberFormatException, so the bean fails to build.
            String[] arr = node.split(":");
            HostAndPort hostAndPort = new HostAndPort(arr[0], Integer.parseInt(arr[1]));
            clusterNodes.add(hostAndPort);
        }
        // The password rule runs after the nodes are parsed, but both happen before the client is
        // built, so it still takes effect.
        if (StringUtils.isBlank(redisConfig.getPassword())) {
            redisConfig.setPassword(null);
        }
        JedisPoolConfig redisConfigPool = redisConfig.getPool();
        // The 5 is the maximum number of attempts per command.
        return new JedisCluster(clusterNodes, redisConfig.getConnectionTimeout(),
                redisConfig.getSoTimeout(), 5, redisConfig.getPassword(), redisConfigPool);
    }
}
