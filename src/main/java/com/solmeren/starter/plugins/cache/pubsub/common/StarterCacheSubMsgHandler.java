/*
 * Applies cache commands published by other clients to this process's first-level cache. handle
 * first drops any command whose cid equals this client's own id, then dispatches on cmd: 1 copies
 * the entry from L2 into L1, 2 evicts one key from L1, and 3 evicts every key of the type from L1.
 * Any other cmd value is ignored. The bean is registered unless the gc.starter.component property
 * is set to another value.
 */
package com.solmeren.starter.plugins.cache.pubsub.common;

import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.plugins.cache.common.StarterL1Cache;
import com.solmeren.starter.plugins.cache.common.policy.GetPolicy;
import com.solmeren.starter.plugins.cache.common.policy.PutPolicy;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * @Description: 处理订阅信息
 */

@Slf4j
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "StarterCacheSubMsgHandler", havingValue = "StarterCacheSubMsgHandler", matchIfMissing = true)
public class StarterCacheSubMsgHandler {

    @Autowired
    private IStarterCache starterCache;

    @Autowired
    private CacheClient cacheClient;

    @Autowired
    private StarterL1Cache l1;

    public void handle(Command command) {
        log.info("订阅到消息:{}", command);

        // 自己不处理自己发出去的消息
        if (cacheClient.getCid() == command.getCid()) {
            return;
        }

        // 自己处理
        byte cmd = command.getCmd();
        // 1 添加缓存
        if (1 == cmd) {
            // The value is read from L2 alone and written to L1 alone, so L2 itself is not
            // rewritten here.
            String val = starterCache.get(command.getType(), command.getKey(), String.class, GetPolicy.L2);
            starterCache.put(command.getType(), command.getKey(), val, PutPolicy.L1);
            return;
        }

        // 2 清除一级缓存
        if (2 == cmd) {
            l1.invalidate(command.getType(), command.getKey());
            return;
        }

        // 3 清除整类型缓存
        if (3 == cmd) {
            l1.invalidateAll(command.getType());
            return;
        }
    }

}
