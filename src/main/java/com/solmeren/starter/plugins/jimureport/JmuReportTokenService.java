/*
 * Lets the report engine read, identify and check callers through the application's own token
 * handling. The class is registered only when the component property selects it or is left unset.
 * getToken reads the raw token from the request under the configured JWT key name. getUsername and
 * verifyToken both resolve the token through the token service, and treat a null user or any
 * thrown exception as failure.
 */
package com.solmeren.starter.plugins.jimureport;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.utils.TokenUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.service.ISysTokenService;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jeecg.modules.jmreport.api.JmReportTokenServiceI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 用于解析jimu报表的用户token
 *
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "JmReportTokenServiceI", havingValue = "JmuReportTokenService", matchIfMissing = true)
public class JmuReportTokenService implements JmReportTokenServiceI {
    private static final Logger log = LoggerFactory.getLogger(JmuReportTokenService.class);

    @Resource
    private GlobalConfig globalConfig;
    @Resource
    private ISysTokenService tokenService;

    @PostConstruct
    public void init() {
        log.info("初始化积木报表鉴权");
    }

    @Override
    public String getToken(HttpServletRequest request) {
        // The key name comes from the global JWT config, so changing tokenKey there changes where
        // the token is looked up.
        return TokenUtils.getToken(request, globalConfig.getJwt().tokenKey);
    }

    @Override
    public String getUsername(String token) {
        try {
            CurrentUserBase user = tokenService.getUserFromToken(token);
            // An unresolved token yields an empty name, never null.
            if (user == null) {
                return "";
            }
            return user.getName();
        } catch (Exception e) {
            // Errors are logged with their full stack trace and swallowed, so callers see an empty
            // name instead of an exception.
            log.error(ExceptionUtils.getStackTrace(e));
            return "";
        }
    }

    @Override
    public Boolean verifyToken(String token) {
        try {
            CurrentUserBase user = tokenService.getUserFromToken(token);
            // A token counts as valid exactly when the token service can resolve it to a user.
            return user != null;
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            return false;
        }
    }

}
