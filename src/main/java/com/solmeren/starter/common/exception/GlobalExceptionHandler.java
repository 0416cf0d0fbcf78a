/*
 * Turns exceptions thrown from controller handlers into R bodies. A GlobalException keeps its own
 * code, Shiro's UnauthenticatedException becomes 401 and any other AuthorizationException becomes
 * 403. Each is logged at warn with only its message, without a stack trace.
 */
package com.solmeren.starter.common.exception;

import com.solmeren.starter.common.vo.R;

import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers a GlobalException thrown by a handler as R with its code and message, and Shiro's refusals as R 401
 * (no user) and 403 (no permission).
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    @ExceptionHandler(GlobalException.class)
    public R<Object> handleGlobalException(GlobalException e) {
        log.warn("{}", e.getMessage());
        // No HTTP status is set, so the response keeps the default status and the error code
        // travels in the body of R.
        return R.error(e.getCode(), e.getMessage());
    }

    /**
     * UnauthenticatedException extends AuthorizationException; Spring picks the closest matching
     * handler, so it lands here rather than in the 403 handler.
     */
    @ExceptionHandler(UnauthenticatedException.class)
    public R<Object> handleUnauthenticatedException(UnauthenticatedException e) {
        log.warn("{}", e.getMessage());
        return R.error(401, "未登录");
    }

    @ExceptionHandler(AuthorizationException.class)
    public R<Object> handleAuthorizationException(AuthorizationException e) {
        log.warn("{}", e.getMessage());
        return R.error(403, "没有权限，请联系管理员授权");
    }
}
