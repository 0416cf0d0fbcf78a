/*
 * Binds the gc.starter.cache.pubsub.amq properties into a Spring bean whose destinationName names
 * the JMS destination that cache-refresh commands are published to.
 */
package com.solmeren.starter.plugins.cache.amq.config;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "gc.starter.cache.pubsub.amq")
@Data
@Slf4j
public class ActivemqConfig {

    /**
     * 消息队列订阅的名字
     */
    private String destinationName;

}
