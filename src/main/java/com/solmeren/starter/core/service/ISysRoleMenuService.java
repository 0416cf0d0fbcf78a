package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysRoleMenuEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;

import java.util.List;

/**
 * links of roles and menus
 */
public interface ISysRoleMenuService extends ISuperService<SysRoleMenuEntity> {

    /**
     * gives the role the menu
     */
    void append(String roleId, String menuId);

    /**
     * replaces the role's menus with menuIdList
     */
    void addOrUpdate(String roleId, List<String> menuIdList);

    void deleteByMenuId(String menuId);

    void deleteByRoleIds(String[] roleIds);
}
