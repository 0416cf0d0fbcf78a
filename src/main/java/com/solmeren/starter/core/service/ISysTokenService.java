package com.solmeren.starter.core.service;

import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.vo.SysTokenVO;

import io.jsonwebtoken.Claims;

import java.util.Map;

/**
 * Tokens: made at sign-in, kept in the token cache (unless the store strategy is NONE), read back into the user.
 */
public interface ISysTokenService {

    /**
     * @return the signed JWT of these claims for the user
     */
    String create(String userId, Map<String, Object> claims);

    /**
     * A token of the terminal "pc".
     */
    SysTokenVO create(String userId);

    SysTokenVO create(String userId, String terminal);

    /**
     * Fails when the terminal is not among the allowed ones.
     */
    void checkAllowedTerminal(String terminal);

    /**
     * @return the user of a valid token, null when the token is no longer held or its user may not sign in
     */
    CurrentUserBase getUserFromToken(String token);

    void kickoutByUserId(String userId);

    void kickoutByUserName(String username);

    /**
     * @return the claims of the current call's token, null when it has none
     */
    Claims getJwtClaims();
}
