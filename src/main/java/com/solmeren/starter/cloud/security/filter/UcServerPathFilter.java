package com.solmeren.starter.cloud.security.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * The user centre's side of cloud mode: a call under gc.starter.module.uc.path (the path that IUserFeignService and
 * CloudStarterUcRequestFilter of a cloud instance call) is served as the same call without that path. Off when the
 * setting is blank.
 */
@Order(Ordered.HIGHEST_PRECEDENCE)
@Component
public class UcServerPathFilter extends OncePerRequestFilter {

    @Value("${gc.starter.module.uc.path:}")
    private String ucPath;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        if (StringUtils.isBlank(ucPath) || !request.getServletPath().startsWith(ucPath + "/")) {
            chain.doFilter(request, response);
            return;
        }
        chain.doFilter(new HttpServletRequestWrapper(request) {
            @Override
            public String getContextPath() {
                return super.getContextPath() + ucPath;
            }

            @Override
            public String getServletPath() {
                return super.getServletPath().substring(ucPath.length());
            }
        }, response);
    }
}
