/*
 * Maintains the link rows between an organization and its menus through MyBatis-Plus query
 * wrappers over SysOrgMenuDao. addOrUpdate replaces an organization's whole menu set: it first
 * calls deleteByOrgIds, then batch-inserts new rows. Both steps run in one transaction, so a
 * failed insert also rolls back the delete. getOrgMenu returns bare menu ids, while getOrgMenuTree
 * hands a custom mapper query the menu table's column list from ITableService.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysOrgMenuEntity;
import com.solmeren.starter.core.dao.SysOrgMenuDao;
import com.solmeren.starter.core.service.ISysOrgMenuService;
import com.solmeren.starter.core.service.ITableService;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统机构与菜单关联表
 */
@Service
@ConditionalOnProperty(
        prefix = "gc.starter.component",
        name = "ISysOrgMenuService",
        havingValue = "SysOrgMenuServiceImpl",
        matchIfMissing = true)
public class SysOrgMenuServiceImpl extends ServiceImpl<SysOrgMenuDao, SysOrgMenuEntity> implements ISysOrgMenuService {

    private static final Logger log = LoggerFactory.getLogger(SysOrgMenuServiceImpl.class);
    @Resource
    private ITableService tableService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrUpdate(String orgId, List<String> menuIdList) {
        // A blank orgId returns before anything is deleted, so existing links stay untouched.
        if (StringUtils.isBlank(orgId)) {
            return;
        }
        //删除机构菜单关联
        deleteByOrgIds(new String[]{orgId});
        // A null or empty list still leaves the earlier delete in effect, so it clears the
        // organization's menus; e.g. orgId "A" with [] ends with no rows for "A".
        if (CollectionUtils.isEmpty(menuIdList)) {
            return;
        }
        List<SysOrgMenuEntity> list = Lists.newArrayList();
        // Menu ids are not deduplicated here, so a repeated id produces a repeated row.
        for (String menuId : menuIdList) {
            SysOrgMenuEntity orgMenuEntity = new SysOrgMenuEntity();
            orgMenuEntity.setMenuId(menuId);
            orgMenuEntity.setOrgId(orgId);
            list.add(orgMenuEntity);
        }
        //机构关联菜单
        this.saveBatch(list);
    }

    @Override
    public Set<String> getOrgMenu(String orgId) {
        // 查询机构菜单
        LambdaQueryWrapper<SysOrgMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Only the menu id column is selected, so other fields of the loaded entities stay unset.
        queryWrapper.select(SysOrgMenuEntity::getMenuId);
        queryWrapper.eq(SysOrgMenuEntity::getOrgId, orgId);
        // The ids are gathered into a Set, so duplicate link rows yield each menu id once.
        List<SysOrgMenuEntity> list = this.list(queryWrapper);
        // 获取菜单id
        return list.stream().map(orgMenu -> orgMenu.getMenuId()).collect(Collectors.toSet());
    }

    @Override
    public List<SysMenuEntity> getOrgMenuTree(String orgId) {
        // The SysMenuEntity column list from tableService is passed to the mapper query together
        // with orgId.
        return baseMapper.getOrgMenuList(orgId, tableService.getColumnList(SysMenuEntity.class));
    }

    @Override
    public void deleteByOrgIds(String[] orgIds) {
        // Null or empty input returns early, which also avoids building an IN clause with no
        // values.
        if (orgIds == null || orgIds.length == 0) {
            return;
        }
        // 构建查询条件
        LambdaQueryWrapper<SysOrgMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysOrgMenuEntity::getOrgId, orgIds);
        this.delete(queryWrapper);
    }

    @Override
    public void deleteByMenuId(String menuId) {
        // 构建查询条件
        LambdaQueryWrapper<SysOrgMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Matches on menu id alone, so this menu's links are removed across all organizations.
        queryWrapper.eq(SysOrgMenuEntity::getMenuId, menuId);
        this.delete(queryWrapper);
    }
}
