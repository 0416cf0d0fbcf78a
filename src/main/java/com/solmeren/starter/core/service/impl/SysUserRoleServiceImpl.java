/*
 * Maintains user–role link rows, each holding the role's module code and an org id. getRoleIdList
 * reads a user's role ids, optionally narrowed to one module. update replaces all of a user's
 * links in one transaction by deleting them and inserting one row per existing role. The deletions
 * remove links by org, by role ids, or by users optionally narrowed to one role, and
 * deleteByUserIds reuses deleteByUserIdAndRoleId.
 */
package com.solmeren.starter.core.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.entity.SysUserRoleEntity;
import com.solmeren.starter.core.dao.SysUserRoleDao;
import com.solmeren.starter.core.dto.SysUserRoleDTO;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysUserRoleService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户角色关联
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysUserRoleService", havingValue = "SysUserRoleServiceImpl", matchIfMissing = true)
public class SysUserRoleServiceImpl extends ServiceImpl<SysUserRoleDao, SysUserRoleEntity> implements ISysUserRoleService {

    @Resource
    @Lazy
    private ISysRoleService roleService;

    @Override
    public List<String> getRoleIdList(String userId, String moduleCode) {
        LambdaQueryWrapper<SysUserRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Only the roleId column is selected, since nothing else of the rows is used.
        queryWrapper.select(SysUserRoleEntity::getRoleId).eq(SysUserRoleEntity::getUserId, userId);
        // The module filter is added only for a non-blank code; a null or blank code returns the
        // user's roles across all modules.
        queryWrapper.eq(StringUtils.isNotBlank(moduleCode), SysUserRoleEntity::getModuleCode, moduleCode);
        // distinct collapses repeats, for example a role linked to the user under two different
        // org ids appears once.
        return list(queryWrapper).stream().map(SysUserRoleEntity::getRoleId).distinct().collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(SysUserRoleDTO userRoleDTO) {
        // Every link of the user is removed first, across all modules and orgs, so the DTO's list
        // becomes the complete set.
        deleteByUserIds(Collections.singletonList(userRoleDTO.getUserId()));
        // A null or empty role list leaves the user with no roles, because the delete has already
        // run.
        if (userRoleDTO.getRoleIdList() == null || userRoleDTO.getRoleIdList().isEmpty()) {
            return;
        }
        List<SysUserRoleEntity> list = new ArrayList<>();
        // Only ids that exist as roles produce rows: for ["r1", "unknown"] one row is saved, and a
        // repeated id also gives one row, since the lookup returns each matching role once.
        for (SysRoleEntity role : roleService.listByIds(userRoleDTO.getRoleIdList())) {
            SysUserRoleEntity userRole = new SysUserRoleEntity();
            userRole.setUserId(userRoleDTO.getUserId());
            userRole.setRoleId(role.getId());
            // Copying the role's module code onto the link is what lets getRoleIdList filter by
            // module.
            userRole.setModuleCode(role.getModuleCode());
            // A null or blank org id is stored as "-1".
            userRole.setOrgId(StringUtils.defaultIfBlank(userRoleDTO.getOrgId(), "-1"));
            list.add(userRole);
        }
        // A failing insert rolls back the earlier delete as well, because both run in the same
        // transaction.
        saveBatch(list);
    }

    @Override
    public void deleteByOrgId(String orgId) {
        LambdaQueryWrapper<SysUserRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        // The org id is used as given in the condition.
        queryWrapper.eq(SysUserRoleEntity::getOrgId, orgId);
        delete(queryWrapper);
    }

    @Override
    public void deleteByRoleIds(String[] roleIds) {
        // A null or empty array deletes nothing.
        if (ArrayUtils.isEmpty(roleIds)) {
            return;
        }
        LambdaQueryWrapper<SysUserRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysUserRoleEntity::getRoleId, (Object[]) roleIds);
        delete(queryWrapper);
    }

    @Override
    public void deleteByUserIds(List<String> userIdList) {
        // Passing null as the role id drops the role condition, so every link of these users is
        // deleted.
        deleteByUserIdAndRoleId(userIdList, null);
    }

    @Override
    public void deleteByUserIdAndRoleId(List<String> userIdList, String roleId) {
        // A null or empty list deletes nothing.
        if (userIdList == null || userIdList.isEmpty()) {
            return;
        }
        LambdaQueryWrapper<SysUserRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysUserRoleEntity::getUserId, userIdList);
        // The role condition applies only when roleId is non-null; an empty string still filters
        // on an empty role id.
        queryWrapper.eq(roleId != null, SysUserRoleEntity::getRoleId, roleId);
        delete(queryWrapper);
    }
}
