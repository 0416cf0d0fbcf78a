package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;

import java.util.Set;

/**
 * What the local Shiro realm reads: a user's permissions, a held token, a user.
 */
public interface IShiroService {

    /**
     * @return the permissions of the user's menus (each may be a comma-separated list)
     */
    Set<String> getUserPermissions(String userId);

    SysTokenCache queryByToken(String token);

    SysUserEntity queryUser(String userId);
}
