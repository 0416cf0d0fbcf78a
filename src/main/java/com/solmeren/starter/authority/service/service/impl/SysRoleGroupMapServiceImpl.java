/*
 * Records links between roles and role groups, adding only pairs that are not yet stored. exist
 * counts rows that match both a role id and a group id. Each update method walks a list of ids on
 * one side, calls exist for each pair, and collects the missing links into one batch insert, so
 * existing links are never removed. The bean is registered when
 * gc.starter.component.ISysRoleGroupMapService equals SysRoleGroupMapServiceImpl or is absent.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysRoleGroupMapEntity;
import com.solmeren.starter.core.dao.SysRoleGroupMapDao;
import com.solmeren.starter.core.service.ISysRoleGroupMapService;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色与角色组关联表 服务实现类
 * </p>
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysRoleGroupMapService", havingValue = "SysRoleGroupMapServiceImpl", matchIfMissing = true)
public class SysRoleGroupMapServiceImpl extends ServiceImpl<SysRoleGroupMapDao, SysRoleGroupMapEntity> implements ISysRoleGroupMapService {
    private static final Logger log = LoggerFactory.getLogger(SysRoleGroupMapServiceImpl.class);

    @Override
    public boolean exist(String roleId, String groupId) {
        LambdaQueryWrapper<SysRoleGroupMapEntity> queryWrapper = new LambdaQueryWrapper<>();
        // The two eq calls are joined with AND, so only a row with exactly this role and this
        // group is counted.
        queryWrapper.eq(SysRoleGroupMapEntity::getRoleId, roleId)
                .eq(SysRoleGroupMapEntity::getRoleGroupId, groupId);
        return count(queryWrapper) > 0;
    }

    @Override
    public void updateRoleByGroupId(String groupId, List<String> roleIdList) {
        List<SysRoleGroupMapEntity> list = Lists.newArrayList();
        // Runs one count query per role id, and a null list throws NullPointerException here. An
        // id repeated in the list passes exist each time, because nothing is written until
        // saveBatch.
        for (String roleId : roleIdList) {
            if (exist(roleId, groupId)) {
                continue;
            }
            SysRoleGroupMapEntity entity = new SysRoleGroupMapEntity();
            entity.setRoleGroupId(groupId);
            entity.setRoleId(roleId);
            list.add(entity);
        }
        // Inserts every new link in one batch after the loop has finished.
        saveBatch(list);
    }

    @Override
    public void updateRoleByRoleId(String roleId, List<String> groupIdList) {
        List<SysRoleGroupMapEntity> list = Lists.newArrayList();
        // Works like updateRoleByGroupId, but here the role is fixed and the groups vary.
        for (String groupId : groupIdList) {
            if (exist(roleId, groupId)) {
                continue;
            }
            SysRoleGroupMapEntity entity = new SysRoleGroupMapEntity();
            entity.setRoleGroupId(groupId);
            entity.setRoleId(roleId);
            list.add(entity);
        }
        saveBatch(list);
    }
}
