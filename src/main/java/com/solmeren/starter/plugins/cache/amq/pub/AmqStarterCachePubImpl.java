/*
 * Publishes a cache-refresh Command over JMS by serializing it to a JSON string with fastjson and
 * sending it to the destination named in ActivemqConfig. The bean exists when
 * gc.starter.component.IStarterCachePub is AmqStarterCachePubImpl or unset.
 */
package com.solmeren.starter.plugins.cache.amq.pub;

import com.alibaba.fastjson.JSON;
import com.solmeren.starter.plugins.cache.amq.config.ActivemqConfig;
import com.solmeren.starter.plugins.cache.pubsub.common.Command;
import com.solmeren.starter.plugins.cache.pubsub.common.IStarterCachePub;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jms.core.JmsMessagingTemplate;
import org.springframework.stereotype.Component;

/**
 * 缓存刷新组件 activemq 实现 发布者
 */
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "IStarterCachePub", havingValue = "AmqStarterCachePubImpl", matchIfMissing = true)
@Slf4j
public class AmqStarterCachePubImpl implements IStarterCachePub {

    @Autowired
    private JmsMessagingTemplate jmsMessagingTemplate;
    @Autowired
    private ActivemqConfig activemqConfig;

    @Override
    public void publish(Command command) {
        // Sending a String lets the subscriber receive it as a TextMessage and parse it back into
        // a Command.
        jmsMessagingTemplate.convertAndSend(activemqConfig.getDestinationName(), JSON.toJSONString(command));
    }
}
