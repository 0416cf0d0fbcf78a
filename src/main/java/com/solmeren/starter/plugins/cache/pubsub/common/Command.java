package com.solmeren.starter.plugins.cache.pubsub.common;

import java.io.Serializable;

import lombok.Data;

/**
 * 节点之间发布的缓存命令，以 json 传输
 */
@Data
public class Command {

    /**
     * 发出命令的客户端标识（CacheClient.cid），节点不处理自己发出的命令
     */
    private int cid;

    /**
     * 1 刷新缓存，2 清除一级缓存的 key，3 清除整类型缓存
     */
    private byte cmd;

    /**
     * 缓存类型
     */
    private String type;

    /**
     * 缓存 key
     */
    private Serializable key;
}
