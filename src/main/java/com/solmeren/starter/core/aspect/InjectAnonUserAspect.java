/*
 * For methods annotated with InjectAnonUser, tries to resolve a user from a token carried by the
 * request and stores it through UserUtils.putAnonUser, so an anonymously reachable method can
 * still see who is calling. The before advice stops early when UserUtils already reports a current
 * user or when the request has no token. It stores only a non-null user returned by tokenService.
 * The after advice calls removeAnonUser to pair each possible put with a removal.
 */
package com.solmeren.starter.core.aspect;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.utils.TokenUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.service.ISysTokenService;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 匿名访问的接口如果在请求时携带了token，则尝试获取到用户信息，
 * 以便后续流程可以使用该用户信息。
 */
@Aspect
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "InjectAnonUserAspect", havingValue = "InjectAnonUserAspect", matchIfMissing = true)
public class InjectAnonUserAspect {

    private static final Logger log = LoggerFactory.getLogger(InjectAnonUserAspect.class);

    @Autowired
    private ISysTokenService tokenService;

    @Autowired
    private GlobalConfig globalConfig;

    @PostConstruct
    public void init() {
        log.info("----------------------------------------");
        log.info("初始化InjectAnonUser注解切面，在方法上使用该注解可以保证匿名接口访问携带token时获取到用户信息");
        log.info("----------------------------------------");
    }

    @Order(30)
    @Pointcut("@annotation(com.solmeren.starter.common.annation.InjectAnonUser)")
    public void pointCut() {
    }

    @Before("pointCut()")
    public void injectUserBefore(JoinPoint joinPoint) {
        // 如果当前已经存在用户信息，则不进行再继续查询
        if (UserUtils.getCurrentUser(false) != null) {
            // A user already present takes precedence, so the token is then neither read nor
            // resolved.
            return;
        }
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        // TokenUtils extracts the token from the request using the JWT settings held in
        // GlobalConfig.
        String token = TokenUtils.getToken(request, globalConfig.getJwt());
        // 如果当前请求没有携带token，则不进行用户信息获取
        if (StringUtils.isBlank(token)) {
            return;
        }
        CurrentUserBase user = tokenService.getUserFromToken(token);
        // A token that resolves to no user leaves the context unchanged, so the method runs as
        // anonymous.
        if (user != null) {
            // 通过携带的token，成功获取到用户信息，存入当前用户上下文中，以供后续流程使用。
            UserUtils.putAnonUser(user);
        }
    }


    @After("pointCut()")
    public void injectUserAfter(JoinPoint joinPoint) {
        // Runs after both normal return and exception, and also when the before advice stored
        // nothing.
        UserUtils.removeAnonUser();
    }
}
