/*
 * Contract of the organisation-menu grant service over SysOrgMenuEntity: it writes an
 * organisation's menu id list, reads it back as a set or as menus, and removes grants by
 * organisations or by menu.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysOrgMenuEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.entity.SysMenuEntity;
import java.util.List;
import java.util.Set;

public interface ISysOrgMenuService extends ISuperService<SysOrgMenuEntity> {

    void addOrUpdate(String orgId, List<String> menuIdList);

    Set<String> getOrgMenu(String orgId);

    List<SysMenuEntity> getOrgMenuTree(String orgId);

    void deleteByOrgIds(String[] orgIds);

    void deleteByMenuId(String menuId);
}
