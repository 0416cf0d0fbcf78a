package com.solmeren.starter;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.core.service.ISysTokenService;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Test helper: a token of a user as ISysTokenService makes it at sign-in, and the request that carries it.
 */
public final class SignIn {

    private SignIn() {
    }

    /** a token of the seeded admin */
    public static String admin() {
        return token(user("admin").getId());
    }

    public static SysUserEntity user(String username) {
        return SpringContextUtils.getBean(SysUserDao.class).selectOne(Wrappers.<SysUserEntity>lambdaQuery().eq(SysUserEntity::getUsername, username));
    }

    public static String token(String userId) {
        // the token service reads the browser and address off the current request
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
        try {
            return SpringContextUtils.getBean(ISysTokenService.class).create(userId).getToken();
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
    }

    /** a request without body whose header carries the token */
    public static HttpEntity<Object> with(String token) {
        return with(token, null);
    }

    public static HttpEntity<Object> with(String token, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.set(SpringContextUtils.getBean(GlobalConfig.class).getJwt().getTokenKey(), token);
        return new HttpEntity<>(body, headers);
    }
}
