/*
 * Receives cache-refresh commands from the JMS destination, parses each JSON text body into a
 * Command and passes it to StarterCacheSubMsgHandler. The listener exists when
 * gc.starter.component.AmqStarterCacheSubImpl is AmqStarterCacheSubImpl or unset.
 */
package com.solmeren.starter.plugins.cache.amq.sub;

import com.alibaba.fastjson.JSON;
import com.solmeren.starter.plugins.cache.pubsub.common.Command;
import com.solmeren.starter.plugins.cache.pubsub.common.StarterCacheSubMsgHandler;

import javax.jms.JMSException;
import javax.jms.TextMessage;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Component;

/**
 * 缓存刷新组件 amq 实现
 */
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "AmqStarterCacheSubImpl", havingValue = "AmqStarterCacheSubImpl", matchIfMissing = true)
@Slf4j
public class AmqStarterCacheSubImpl {

    @Autowired
    private StarterCacheSubMsgHandler starterCacheSubMsgHandler;

    /**
     * Reads the same property ActivemqConfig binds, so publisher and subscriber share one
     * destination; the placeholder has no default, so the property must be set.
     */
    @JmsListener(destination = "${gc.starter.cache.pubsub.amq.destinationName}")
    public void receive(TextMessage textMessage) throws JMSException {
        String message = textMessage.getText();
        Command command = JSON.parseObject(message, Command.class);
        // 转交消息处理
        starterCacheSubMsgHandler.handle(command);
    }

}
