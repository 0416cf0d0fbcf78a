package com.solmeren.starter.common.utils;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.service.ISysDataRuleService;

import java.util.List;
import java.util.function.Function;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;

/**
 * The current user of the call (the Shiro subject's principal, else the anonymous user put on the thread),
 * the data rule code of the call, and the users cached per node.
 */
public final class UserUtils {

    private static final ThreadLocal<CurrentUserBase> ANON_USER = new ThreadLocal<>();

    private static final ThreadLocal<String> DATA_RULE_CODE = new ThreadLocal<>();

    private static final Cache<String, CurrentUserBase> USER_CACHE = Caffeine.newBuilder().build();

    private UserUtils() {
    }

    public static CurrentUserBase getCurrentUser() {
        return getCurrentUser(true);
    }

    /**
     * @param throwIfNull true: a call without user fails with 401, false: it gets null
     */
    public static CurrentUserBase getCurrentUser(boolean throwIfNull) {
        CurrentUserBase user = null;
        try {
            Object principal = SecurityUtils.getSubject().getPrincipal();
            if (principal instanceof CurrentUserBase) {
                user = (CurrentUserBase) principal;
            }
        } catch (UnavailableSecurityManagerException e) {
            // a thread outside a web call has no subject
        }
        if (user == null) {
            user = ANON_USER.get();
        }
        if (user == null && throwIfNull) {
            throw new GlobalException("未获取到用户信息", 401);
        }
        return user;
    }

    public static String getCurrentUserId() {
        return getCurrentUser().getId();
    }

    public static void putAnonUser(CurrentUserBase user) {
        ANON_USER.set(user);
    }

    public static void removeAnonUser() {
        ANON_USER.remove();
    }

    /**
     * The user cached under the key; the loader makes it when this node holds none.
     */
    public static CurrentUserBase getUser(String key, Function<String, ? extends CurrentUserBase> loader) {
        return USER_CACHE.get(key, loader);
    }

    public static void invalidateAllUser() {
        USER_CACHE.invalidateAll();
    }

    public static void putCurrentDataRuleCode(String dataRuleCode) {
        DATA_RULE_CODE.set(dataRuleCode);
    }

    public static String getCurrentDataRuleCode() {
        return DATA_RULE_CODE.get();
    }

    public static void removeCurrentDataRuleCode() {
        DATA_RULE_CODE.remove();
    }

    /**
     * The data rule of this code that the current user's roles grant, null when none does.
     */
    public static SysMenuEntity getCurrentDataRule(String code) {
        CurrentUserBase user = getCurrentUser(false);
        if (user == null) {
            return null;
        }
        List<SysMenuEntity> dataRuleList = SpringContextUtils.getBean(ISysDataRuleService.class).getDataRuleList(user.getId(), code);
        return dataRuleList == null || dataRuleList.isEmpty() ? null : dataRuleList.get(0);
    }
}
