/*
 * Servlet filter that reads the authentication token from each incoming request, using the JWT
 * settings in GlobalConfig. It stores the token in CloudStarterTokenHolder for the current thread
 * while the rest of the chain runs. The value is removed in a finally block, so a pooled thread
 * does not carry one request's token into the next. The filter is registered with order 1 unless
 * gc.starter.cloud.component.CloudStarterConfiguration is set to another value.
 */
package com.solmeren.starter.cloud.security.filter;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.utils.TokenUtils;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @description : 从请求中获取认证标识token
 */
@Order(1)
@Component
@ConditionalOnProperty(prefix = "gc.starter.cloud.component", name = "CloudStarterConfiguration", havingValue = "CloudStarterConfiguration", matchIfMissing = true)
public class CloudStarterTokenFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(CloudStarterTokenFilter.class);
    @Resource
    private GlobalConfig globalConfig;

    public CloudStarterTokenFilter() {
        log.info("TokenFilter 初始化，用于从请求中获取认证标识token，并设置到上下文中");
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The cast is unconditional, so this filter expects HTTP requests only.
        HttpServletRequest req = (HttpServletRequest) request;
        // 从请求中获取认证标识
        String token = TokenUtils.getToken(req, globalConfig.getJwt());
        // 设置到上下文中
        CloudStarterTokenHolder.set(token);
        try {
            chain.doFilter(request, response);
        } finally {
            CloudStarterTokenHolder.remove();
        }
    }
}
