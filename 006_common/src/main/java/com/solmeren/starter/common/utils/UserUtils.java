package com.solmeren.starter.common.utils;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.vo.CurrentUserBase;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;

/**
 * The current user (minimal form of the data part: the member that the data layer calls).
 */
public class UserUtils {

    /** The signed-in user, or null when there is none and throwIfNull is false. */
    public static CurrentUserBase getCurrentUser(boolean throwIfNull) {
        CurrentUserBase user = null;
        try {
            Object principal = SecurityUtils.getSubject().getPrincipal();
            if (principal instanceof CurrentUserBase) {
                user = (CurrentUserBase) principal;
            }
        } catch (UnavailableSecurityManagerException e) {
            // no security manager: no user
        }
        if (user == null && throwIfNull) {
            throw new GlobalException("未登录", 401);
        }
        return user;
    }
}
