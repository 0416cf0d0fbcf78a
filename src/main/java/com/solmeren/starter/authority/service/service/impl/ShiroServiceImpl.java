/*
 * Supplies the lookups a Shiro-based authorization layer needs: a user's permission strings, a
 * cached login session found by token, and a user row by id. Permissions come from one of two
 * sources. For a tenant manager, they are the permissions column of type-2 menu rows in that
 * user's tenant. For anyone else, they come from the user DAO's getAllPerms query.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.core.dao.SysMenuDao;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.core.service.IShiroService;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * shiro相关接口实现
 */
@Service
public class ShiroServiceImpl implements IShiroService {

    @Resource
    private SysMenuDao menuDao;

    @Resource
    private SysUserDao userDao;

    /**
     * 缓存
     */
    @Resource
    private IStarterCache cache;

    @Override
    public Set<String> getUserPermissions(String userId) {
        SysUserEntity user = userDao.selectById(userId);
        // 租户管理员
        if (Boolean.TRUE.equals(user.getTenantManager())) {
            // Reached only when the flag is exactly TRUE; a null flag falls through to the
            // per-user query below.
            LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
            // 类型为 2 的菜单项
            queryWrapper.eq(SysMenuEntity::getType, 2);
            queryWrapper.eq(SysMenuEntity::getTenantId, user.getTenantId());
            // Only the permissions column is fetched, so the returned entities carry nothing else.
            queryWrapper.select(SysMenuEntity::getPermissions);
            List<SysMenuEntity> permissionList = menuDao.selectList(queryWrapper);
            // Collecting into a set drops permission strings repeated across menus.
            return permissionList.stream().map(menu -> menu.getPermissions()).collect(Collectors.toSet());
        }
        // Non-managers get whatever the DAO's permission query returns for this user id, also
        // deduplicated.
        List<String> permissionList = userDao.getAllPerms(userId);
        return permissionList.stream().collect(Collectors.toSet());
    }

    @Override
    public SysTokenCache queryByToken(String token) {
        // Reads only the cache; there is no database fallback for tokens here.
        return cache.get(SysTokenCache.class, token, SysTokenCache.class);
    }

    @Override
    public SysUserEntity queryUser(String userId) {
        return userDao.selectById(userId);
    }
}
