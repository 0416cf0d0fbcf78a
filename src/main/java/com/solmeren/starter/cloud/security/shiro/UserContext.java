/*
 * Looks up the signed-in user through Shiro and keeps a short-lived per-user cache of user
 * objects. The static getters read the Shiro subject's principal, which they expect to be a
 * CurrentUser. When no user is found, they either throw GlobalException or return null. The string
 * getters go through the throwing form. The cache is static, so every instance of this component
 * shares it.
 */
package com.solmeren.starter.cloud.security.shiro;

import com.solmeren.starter.common.exception.GlobalException;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class UserContext {

    /**
     * Entries expire 5 seconds after their last read or write, so a user looked up again within
     * that window stays cached.
     */
    private static final Cache<String, CurrentUser> CURRENT_USER_CACHE =
            Caffeine.newBuilder()
            .expireAfterAccess(5, TimeUnit.SECONDS)
            .build();

    /**
     * 获取当前用户，如果不存在，则执行一次回调方法获取当前用户对象
     * @param userId 用户id
     * @param callBack 回调
     */
    public CurrentUser get(String userId, Function<String, CurrentUser> callBack) {
        // Runs the callback only when the id is absent and stores its result. A null result is not
        // cached, so the callback runs again on the next call.
        return CURRENT_USER_CACHE.get(userId, callBack);
    }

    /**
     * 清除所有
     */
    public void clear() {
        CURRENT_USER_CACHE.invalidateAll();
    }

    /**
     * 清除指定
     * @param userId 用户id
     */
    public void clear(String userId) {
        CURRENT_USER_CACHE.invalidate(userId);
    }


    public static CurrentUser getCurrentUser(boolean nullThrowException){
        Subject subject = null;
        try{
            // Any failure here, for instance when no SecurityManager is available, is logged and
            // then handled like a missing subject.
            subject = SecurityUtils.getSubject();
        }catch (Exception e){
            log.error(ExceptionUtils.getStackTrace(e));
        }

        if(subject == null){
            if(nullThrowException){
                throw new GlobalException("未获取到用户信息");
            }else {
                return null;
            }
        }

        Object principal = subject.getPrincipal();

        if(principal == null){
            if(nullThrowException){
                throw new GlobalException("未获取到用户信息");
            }else {
                return null;
            }
        }

        // A principal of any other type fails this cast with ClassCastException.
        return (CurrentUser) principal;
    }

    public static CurrentUser getCurrentUser(){
        return getCurrentUser(true);
    }

    public String getCurrentUserId(){
        CurrentUser currentUser = getCurrentUser();
        if(currentUser != null){
            return currentUser.getId();
        }
        return "-1";
    }

    public static String getCurrentUserName(){
        CurrentUser currentUser = getCurrentUser();
        if(currentUser != null){
            return currentUser.getName();
        }
        return "-1";
    }

    public static String getCurrentOrgId(){
        CurrentUser currentUser = getCurrentUser();
        if(currentUser != null){
            return currentUser.getOrgId();
        }
        return "-1";
    }

    public static String getTenantId(){
        CurrentUser currentUser = getCurrentUser();
        if(currentUser != null){
            return currentUser.getTenantId();
        }
        return "-1";
    }
}
