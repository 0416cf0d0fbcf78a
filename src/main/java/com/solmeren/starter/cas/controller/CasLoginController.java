/*
 * Handles the return leg of a CAS sign-in by turning the Assertion the CAS client filter is
 * expected to have put in the session into a local token. The CAS user name is matched to a local
 * account. When an appId is configured, it is then checked against the principal's comma-separated
 * app attribute. A token already cached for this session id is reused if it still resolves to the
 * same user; otherwise ICasSysTokenService.create issues one. Failures redirect to the CAS logout
 * URL, except a missing app permission, which goes to the UI's 403 page.
 */
package com.solmeren.starter.cas.controller;

import com.solmeren.starter.cas.cache.CasTicketTokenCache;
import com.solmeren.starter.cas.config.CasClientConfigurationProperties;
import com.solmeren.starter.cas.service.ICasSysTokenService;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiSort;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.web.servlet.ShiroHttpServletRequest;
import org.jasig.cas.client.authentication.AttributePrincipal;
import org.jasig.cas.client.validation.Assertion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "cas登录")
@ApiSort(200)
@RestController
@ConditionalOnProperty(prefix = "cas", name = "enable", havingValue = "true")
@RequestMapping("/cas")
public class CasLoginController {
    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ICasSysTokenService sysUserTokenService;
    @Autowired
    private CasClientConfigurationProperties casConfig;

    @Resource
    private IStarterCache cache;

    @GetMapping("/login")
    public void login(HttpServletResponse response, HttpServletRequest request) throws IOException {
        // Drops the last path segment of serverLoginUrl and chains back to login: for a/b/login
        // this gives a/b/logout?service=a/b/login?service= plus serverName and /api/cas/login, so
        // after logout CAS returns the browser here.
        String logoutUrl =
                casConfig.getServerLoginUrl().substring(0, casConfig.getServerLoginUrl().lastIndexOf("/")) + "/logout?service=" + casConfig.getServerLoginUrl() + "?service=" + casConfig.getServerName() + "/api/cas/login";
        String userName = "";
        String app = "";
        String token = "";
        String JSESSIONID = "";
        String appid = casConfig.getAppId();
        boolean hasPermissions = false;
        // The cast requires Shiro to have wrapped the request; any other request type throws
        // ClassCastException. The session id read next keys both the cached token lookup and the
        // pair that create stores.
        HttpServletRequest httpServletRequest = (HttpServletRequest)((ShiroHttpServletRequest)request).getRequest();
        HttpSession session = httpServletRequest.getSession();
        JSESSIONID = session.getId();
        Assertion assertion = (Assertion)(session == null ? request.getAttribute("_const_cas_assertion_") : session.getAttribute("_const_cas_assertion_"));
        // With no stored assertion this throws before any redirect is sent.
        AttributePrincipal principal = assertion.getPrincipal();
        userName = principal.getName();
        if (userName != null && !StringUtils.isBlank(userName)) {
            SysUserEntity user = sysUserService.getByCount(userName);
            if (user == null) {
                response.sendRedirect(logoutUrl);
                return;
            }
            if (appid != null) {
                app = (String)principal.getAttributes().get("app");
                if (app != null && !"".equals(app)) {
                    // Pieces are compared exactly, with no trimming, so an app value of x,y grants
                    // appId y but x, y does not, because its second piece is " y".
                    String[] appIds = app.split(",");

                    for(int i = 0; i < appIds.length; ++i) {
                        String id = appIds[i];
                        if (appid.equals(id)) {
                            hasPermissions = true;
                        }
                    }
                }

                if (!hasPermissions) {
                    String url = this.casConfig.getUiUrl() + "/#/403";
                    response.sendRedirect(url);
                    return;
                }
            }

            // Only a cached token whose user name equals the CAS name skips creation; a null or
            // mismatched user falls through to issue a new token.
            CasTicketTokenCache ticketTokenCache = cache.get(CasTicketTokenCache.class, JSESSIONID, CasTicketTokenCache.class);
            if (ticketTokenCache != null) {
                token = ticketTokenCache.getToken();
                CurrentUserBase userFromToken = sysUserTokenService.getUserFromToken(token);
                if (userFromToken != null && userFromToken.getName().equals(userName)) {
                    response.sendRedirect(this.casConfig.getUiUrl());
                    return;
                }
            }
            SysTokenVO sysTokenVO;

            try {
                // Any exception here, such as the GlobalException for an unknown user id, ends in
                // the logout redirect.
                sysTokenVO = this.sysUserTokenService.create(user.getId(), JSESSIONID);
            } catch (Exception e) {
                response.sendRedirect(logoutUrl);
                return;
            }

            if (sysTokenVO != null) {
                token = sysTokenVO.getToken();
                String tokenStr = "token=" + token;
                // The query is the Base64 of the whole token=... pair in the platform default
                // charset, so the UI must decode it before reading the token.
                tokenStr = new String(Base64.encodeBase64(tokenStr.getBytes()));
                String url = this.casConfig.getUiUrl() + "/#/sys/cas?" + tokenStr;
                response.sendRedirect(url);
            } else {
                response.sendRedirect(logoutUrl);
            }
        } else {
            response.sendRedirect(logoutUrl);
        }
    }

}
