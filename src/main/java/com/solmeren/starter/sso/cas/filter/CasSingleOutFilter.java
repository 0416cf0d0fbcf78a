/*
 * Handles CAS single-logout messages. When a POST carries a logoutRequest parameter, the filter
 * takes the ticket from its SessionIndex element and reads the cached ticket-to-token entry
 * written at login. It then removes the cached token entry for that token's user id. All other
 * requests pass through unchanged, and each failure on a logout request writes a JSON error
 * instead of continuing the chain.
 */
package com.solmeren.starter.sso.cas.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.common.utils.JwtUtils;
import com.solmeren.starter.common.utils.XmlUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.sso.cas.cache.TicketCache;

import java.io.IOException;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * cas 单点登出过滤器
 */
@Order(1)
@Component
public class CasSingleOutFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(CasSingleOutFilter.class);


    @Resource
    private IStarterCache starterCache;

    @PostConstruct
    public void init() {
        log.info("----------------------------------------");
        log.info("启动CAS单点登出过滤器");
        log.info("----------------------------------------");
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        // Only POST, in any letter case, can be a logout message. Every other method goes straight
        // down the chain.
        if (!StringUtils.equalsAnyIgnoreCase("POST", request.getMethod())) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        String logoutRequest = request.getParameter("logoutRequest");
        if (StringUtils.isBlank(logoutRequest)) {
            filterChain.doFilter(servletRequest, servletResponse);
            return;
        }
        // 退出请求
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // SessionIndex holds the service ticket that was issued at login, which is the key used
        // for the TicketCache entry.
        String logoutTicket = XmlUtils.getTextForElement(logoutRequest, "SessionIndex");
        if (StringUtils.isBlank(logoutTicket)) {
            log.error("退出失败,logoutTicket 为空");
            writeError(response, "CAS 单点退出失败，退出报文中不存在SessionIndex");
            return;
        }
        // A miss means the login was not cached under this ticket, so there is no token to revoke.
        TicketCache ticketCache = starterCache.get(TicketCache.class, logoutTicket, TicketCache.class);
        if (ticketCache == null) {
            log.error("退出失败,ticket = {} 未在系统中找到", logoutTicket);
            writeError(response, "CAS 单点退出失败，ticket = " + logoutTicket + ", 未找到对应的token，请确定是否是有状态存储");
            return;
        }
        String token = ticketCache.getToken();
        // The token is parsed without validation because only its claims are needed to find the
        // cache entry. An expired token must still be revocable.
        JSONObject tokenObj = JwtUtils.parseWithOutValidate(token);
        if (tokenObj == null) {
            log.error("退出失败, token = {} 解析失败", token);
            writeError(response, "CAS 单点退出失败，token = " + token + ", 解析失败");
            return;
        }
        String id = tokenObj.getString("id");
        // The token's id claim is the key of its SysTokenCache entry. After invalidation the
        // request ends here without reaching later filters and with no response body.
        starterCache.invalidate(SysTokenCache.class, id);
        log.info("退出ticket={}, 用户名 = {} 的用户", logoutTicket, tokenObj.getString("uname"));

    }

    /**
     * Errors are written as a JSON R.error body with the response's default status. Write failures
     * are only logged, because the filter has already stopped the chain.
     */
    private void writeError(HttpServletResponse response, String error) {
        try {
            response.getWriter().write(JSON.toJSONString(R.error(error)));
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
