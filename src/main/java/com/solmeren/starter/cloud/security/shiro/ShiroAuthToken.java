package com.solmeren.starter.cloud.security.shiro;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * The token of a call as Shiro authenticates it: the JWT is both principal and credentials.
 */
public class ShiroAuthToken implements AuthenticationToken {

    private final String token;

    public ShiroAuthToken(String token) {
        this.token = token;
    }

    @Override
    public Object getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
