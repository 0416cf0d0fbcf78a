/*
 * Enumerates the three Redis deployment topologies: a single server, a cluster, or
 * sentinel-managed.
 */
package com.solmeren.starter.plugins.cache.redis.common;

public enum RedisMode {
    STANDALONE,
    CLUSTER,
    SENTINEL
}
