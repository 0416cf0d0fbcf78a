package com.solmeren.starter.plugins.cache.redis.common;

import lombok.Data;

/**
 * redis 哨兵配置
 */
@Data
public class Sentinel {

    /**
     * 哨兵监控的主节点名称
     */
    private String master;

    /**
     * 哨兵节点，如：h1:26379,h2:26379
     */
    private String nodes;
}
