/*
 * Fallback for a user whom CAS authenticated but who has no account here: it logs the raw CAS
 * response and the text of its user element, then redirects the browser to the UI's 403 page.
 * Spring registers it when the gc.starter.component.casNoUserService property is
 * DefaultNoUserServiceImpl or is absent.
 */
package com.solmeren.starter.core.sso.cas.service.impl;

import com.solmeren.starter.common.utils.XmlUtils;
import com.solmeren.starter.sso.cas.config.CasConfig;
import com.solmeren.starter.core.sso.cas.service.ICasNoUserService;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component",  name = "casNoUserService", havingValue = "DefaultNoUserServiceImpl",  matchIfMissing = true)
public class DefaultNoUserServiceImpl implements ICasNoUserService {

    private static final Logger log = LoggerFactory.getLogger(DefaultNoUserServiceImpl.class);

    @Resource
    private CasConfig casConfig;

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response, String ticket, String serviceResponse) {
        log.error("cas-server 响应报文: {}", serviceResponse);
        String username = XmlUtils.getTextForElement(serviceResponse, "user");
        log.error("本系统不存在: {} 用户，请确认是否进行用户同步", username);
        try {
            // The target is the configured UI URL plus /403; if the redirect cannot be sent, the
            // error is only logged and the response is left as it is.
            response.sendRedirect(casConfig.getUiUrl() + "/403");
        } catch (IOException e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
