/*
 * Finds a request's token under one key, trying the header, then a cookie of that name, then the
 * request parameter.
 */
package com.solmeren.starter.common.utils;

import com.solmeren.starter.common.config.bean.Jwt;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the token of a call: the header named tokenKey, else the cookie, else the request parameter.
 */
public final class TokenUtils {

    private TokenUtils() {
    }

    public static String getToken(HttpServletRequest request, Jwt jwt) {
        return getToken(request, jwt.getTokenKey());
    }

    public static String getToken(HttpServletRequest request, String tokenKey) {
        String token = request.getHeader(tokenKey);
        // getCookies is null when the request has no cookies, hence the guard. The first cookie
        // with the name wins.
        if (StringUtils.isBlank(token) && request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (tokenKey.equals(cookie.getName())) {
                    token = cookie.getValue();
                    break;
                }
            }
        }
        // A blank header or cookie value still falls through to the parameter. The result is null
        // when none holds the key.
        if (StringUtils.isBlank(token)) {
            token = request.getParameter(tokenKey);
        }
        return token;
    }
}
