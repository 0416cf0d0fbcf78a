/*
 * Keeps role–menu link rows through MyBatis-Plus. append adds one link only when that pair is
 * absent. addOrUpdate replaces a role's whole menu set in one transaction by reusing
 * deleteByRoleIds and then batch-inserting. The two deletions remove links by menu or by a batch
 * of roles.
 */
package com.solmeren.starter.core.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysRoleMenuEntity;
import com.solmeren.starter.core.dao.SysRoleMenuDao;
import com.solmeren.starter.core.service.ISysRoleMenuService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色菜单关联
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysRoleMenuService", havingValue = "SysRoleMenuServiceImpl", matchIfMissing = true)
public class SysRoleMenuServiceImpl extends ServiceImpl<SysRoleMenuDao, SysRoleMenuEntity> implements ISysRoleMenuService {

    @Override
    public void append(String roleId, String menuId) {
        LambdaQueryWrapper<SysRoleMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleMenuEntity::getRoleId, roleId).eq(SysRoleMenuEntity::getMenuId, menuId);
        // A pair already linked leaves the table unchanged, so calling append twice for role r1
        // and menu m1 keeps a single row.
        if (count(queryWrapper) == 0) {
            save(newRoleMenu(roleId, menuId));
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrUpdate(String roleId, List<String> menuIdList) {
        // The delete runs before the list check, so every old link of the role goes whatever the
        // new list holds.
        deleteByRoleIds(new String[]{roleId});
        // A null or empty list therefore leaves the role with no menus at all.
        if (menuIdList == null || menuIdList.isEmpty()) {
            return;
        }
        List<SysRoleMenuEntity> list = new ArrayList<>(menuIdList.size());
        for (String menuId : menuIdList) {
            list.add(newRoleMenu(roleId, menuId));
        }
        // Within the transaction, a failing insert also rolls back the delete above, restoring the
        // role's previous menus.
        saveBatch(list);
    }

    @Override
    public void deleteByMenuId(String menuId) {
        LambdaQueryWrapper<SysRoleMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleMenuEntity::getMenuId, menuId);
        delete(queryWrapper);
    }

    @Override
    public void deleteByRoleIds(String[] roleIds) {
        // A null or empty array deletes nothing.
        if (ArrayUtils.isEmpty(roleIds)) {
            return;
        }
        LambdaQueryWrapper<SysRoleMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // The cast hands the ids over as separate varargs values rather than as a single array
        // object.
        queryWrapper.in(SysRoleMenuEntity::getRoleId, (Object[]) roleIds);
        delete(queryWrapper);
    }

    /**
     * Sets only the role and menu ids; any other fields of the row stay unset here.
     */
    private SysRoleMenuEntity newRoleMenu(String roleId, String menuId) {
        SysRoleMenuEntity roleMenu = new SysRoleMenuEntity();
        roleMenu.setRoleId(roleId);
        roleMenu.setMenuId(menuId);
        return roleMenu;
    }
}
