/*
 * Registers a bean that publishes each @ServerEndpoint-annotated bean as an endpoint through the
 * container's standard WebSocket API.
 */
package com.solmeren.starter.core.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * websocket配置注入
 *
 */
@Configuration
public class WebSocketConfig {

    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
