package com.solmeren.starter.cas.config;

import org.apache.commons.lang3.StringUtils;
import org.jasig.cas.client.authentication.AuthenticationFilter;
import org.jasig.cas.client.validation.Cas30ProxyReceivingTicketValidationFilter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;

/**
 * The CAS client on /cas/login when cas.enable is true: its authentication filter sends a browser without ticket or
 * session assertion to the CAS login, its validation filter validates the ticket against the CAS server and keeps the
 * assertion in the session, where CasLoginController reads it.
 */
@Configuration
@ConditionalOnProperty(prefix = "cas", name = "enable", havingValue = "true")
@EnableConfigurationProperties(CasClientConfigurationProperties.class)
public class CasClientConfig {

    @Bean
    public FilterRegistrationBean<AuthenticationFilter> casAuthenticationFilter(CasClientConfigurationProperties casConfig) {
        FilterRegistrationBean<AuthenticationFilter> registration = new FilterRegistrationBean<>(new AuthenticationFilter());
        registration.addUrlPatterns("/cas/login");
        registration.addInitParameter("casServerLoginUrl", casConfig.getServerLoginUrl());
        registration.addInitParameter("serverName", casConfig.getServerName());
        if (StringUtils.isNotBlank(casConfig.getIgnorePattern())) {
            registration.addInitParameter("ignorePattern", casConfig.getIgnorePattern());
        }
        if (StringUtils.isNotBlank(casConfig.getIgnoreUrlPatternType())) {
            registration.addInitParameter("ignoreUrlPatternType", casConfig.getIgnoreUrlPatternType());
        }
        // ahead of the validation filter (which keeps the lowest precedence)
        registration.setOrder(Ordered.LOWEST_PRECEDENCE - 1);
        return registration;
    }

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
