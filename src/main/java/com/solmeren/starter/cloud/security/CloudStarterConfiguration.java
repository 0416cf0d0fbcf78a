package com.solmeren.starter.cloud.security;

import com.solmeren.starter.cloud.security.feign.FeignRequestFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * Cloud mode: the Feign clients of the user centre and of the authority service, each call signed by
 * FeignRequestFilter, and the RestTemplate that forwards /sys/** to the user centre.
 */
@Configuration
@ConditionalOnProperty(prefix = "gc.starter.cloud.component", name = "CloudStarterConfiguration", havingValue = "CloudStarterConfiguration", matchIfMissing = true)
@EnableFeignClients(basePackages = {"com.solmeren.starter.cloud.security.feign", "com.solmeren.starter.authority.api"},
        defaultConfiguration = FeignRequestFilter.class)
public class CloudStarterConfiguration {

    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }
}
