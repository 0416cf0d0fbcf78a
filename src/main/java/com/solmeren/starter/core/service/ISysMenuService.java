/*
 * Contract of the menu service over SysMenuEntity. It covers edits and deletion, and lookups by
 * parent, type, module, terminal or user. It also turns flat lists into SysMenuVO trees, checks
 * permissions between two sets of menu ids, copies menus to another tenant and initialises data.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.module.menu.vo.SysMenuVO;
import com.solmeren.starter.common.dto.SearchDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ISysMenuService extends ISuperService<SysMenuEntity> {

    void add(SysMenuEntity menu);

    void update(SysMenuEntity menu);

    List<SysMenuEntity> getByParentId(String parentId);

    List<SysMenuEntity> getByParentId(String parentId, SearchDTO searchDTO);

    /**
     * type is varargs, so one call can ask for several menu types; if none are passed, the method
     * receives an empty array.
     */
    List<SysMenuEntity> getMenuByType(String moduleCode, Integer... type);

    List<SysMenuEntity> getParentSelectMenu(String moduleCode);

    List<SysMenuEntity> getMenuList(String moduleCode, String terminal);

    List<SysMenuEntity> getMenuList(SearchDTO searchDTO);

    List<SysMenuEntity> getNavMenuList(String userId, String moduleCode);

    List<SysMenuEntity> getNavMenuListByTerminal(String userId, String moduleCode, String terminal);

    void deleteById(String menuId);

    List<SysMenuVO> transToTree(List<SysMenuEntity> list);

    List<SysMenuEntity> getMenuListByUserId(String userId);

    void validatePermissions(Set<String> oldMenuIds, Set<String> newMenuIds, String moduleCode);

    void copy(Map<String, String> menuIdMap, List<SysMenuVO> menuList, String toTenantId);

    boolean repeatName(SysMenuEntity menuEntity);

    void initMenuData(SysMenuEntity menuEntity);
}
