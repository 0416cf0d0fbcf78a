package com.solmeren.starter.cas.config;

import org.jasig.cas.client.validation.Cas30ProxyReceivingTicketValidationFilter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The CAS client on /cas/login when cas.enable is true: its filter validates the ticket against the CAS server and
 * keeps the assertion in the session, where CasLoginController reads it.
 */
@Configuration
@ConditionalOnProperty(prefix = "cas", name = "enable", havingValue = "true")
@EnableConfigurationProperties(CasClientConfigurationProperties.class)
public class CasClientConfig {

    @Bean
    public FilterRegistrationBean<Cas30ProxyReceivingTicketValidationFilter> casValidationFilter(CasClientConfigurationProperties casConfig) {
        FilterRegistrationBean<Cas30ProxyReceivingTicketValidationFilter> registration =
                new FilterRegistrationBean<>(new Cas30ProxyReceivingTicketValidationFilter());
        registration.addUrlPatterns("/cas/login");
        registration.addInitParameter("casServerUrlPrefix", casConfig.getServerUrlPrefix());
        registration.addInitParameter("serverName", casConfig.getServerName());
        return registration;
    }
}
