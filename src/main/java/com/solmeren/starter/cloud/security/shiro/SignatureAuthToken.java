/*
 * Carries the HTTP request alongside the token string, so the realm can verify the request's
 * signature and read its username header.
 */
package com.solmeren.starter.cloud.security.shiro;

import javax.servlet.http.HttpServletRequest;

/**
 * 签名认证的 token
 */
public class SignatureAuthToken extends ShiroAuthToken {

    public HttpServletRequest request;

    public SignatureAuthToken(String token) {
        super(token);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
