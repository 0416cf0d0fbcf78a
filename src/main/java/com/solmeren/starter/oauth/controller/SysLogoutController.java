/*
 * Logs the current user out by reading the id claim from the request's JWT, ending the HTTP
 * session and dropping that token's entry from the token cache. The claims come from the token
 * service and the cache is shared with the rest of the login module. The id is checked for
 * presence before anything is invalidated, so a request without a usable token changes nothing.
 */
package com.solmeren.starter.oauth.controller;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import io.jsonwebtoken.Claims;
import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 登出
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "登出")
@ApiSort(value = 40)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysLogoutController", havingValue = "SysLogoutController", matchIfMissing = true)
public class SysLogoutController extends SuperController {

    @Resource
    private IStarterCache starterCache;
    @Resource
    private ISysTokenService sysTokenService;

    /**
     * 登出
     */
    @PostMapping(value = "/logout/delete")
    @SysLog(value = "登出", type = 10)
    @ApiOperation(value = "登出", notes = "登出", produces = "application/json")
    public R<SysTokenVO> logout(HttpServletRequest request) {
        UserUtils.getCurrentUser();
        Claims jwtClaims = sysTokenService.getJwtClaims();
        // Spring's Assert throws IllegalArgumentException with this message when the condition is
        // false, so no claims means the method stops here.
        Assert.isTrue(jwtClaims != null, "非法操作");
        String tokenId = jwtClaims.get("id", String.class);
        // A blank or missing id claim is rejected too, because the cache key below would be
        // meaningless.
        Assert.isTrue(StringUtils.isNotBlank(tokenId), "非法操作");
        // getSession() creates a session if none exists, so this call always has one to
        // invalidate.
        request.getSession().invalidate();
        // The cache region is named after the SysTokenCache class, so the token id alone
        // identifies the entry to remove.
        starterCache.invalidate(SysTokenCache.class.getSimpleName(), tokenId);
        return success();
    }

}
