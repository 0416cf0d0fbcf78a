package com.solmeren.starter.cas.service;

import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.vo.SysTokenVO;

import java.util.Map;

/**
 * Issues signed JWTs for CAS logins and resolves a token back to a user.
 */
public interface ICasSysTokenService {
    String create(String userId, Map<String, Object> claims);

    /**
     * 创建token
     * @param userId 用户id
     */
    SysTokenVO create(String userId, String JSESSIONID);


    /**
     * 从token中获取用户对象
     * @param token token
     * @return CurrentUserBase
     */
    CurrentUserBase getUserFromToken(String token);
}
