package com.solmeren.starter.plugins.cache.redis.common;

import lombok.Data;

/**
 * redis 集群配置
 */
@Data
public class Cluster {

    /**
     * 集群节点，如：h1:6379,h2:6379
     */
    private String nodes;
}
