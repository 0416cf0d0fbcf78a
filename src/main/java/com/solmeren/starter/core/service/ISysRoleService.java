/*
 * Declares the role service over SysRoleEntity. It covers paged searches, lookups by type, code,
 * code list and id list, and creation and update from a SysRoleDTO. It also covers menu
 * authorization, deletions by org, role ids or module, and per-user weight queries.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.module.org.dto.SysOrgRoleSearchDTO;
import com.solmeren.starter.common.module.role.dto.SysRoleDTO;
import com.solmeren.starter.common.module.role.vo.SysRoleVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.core.dto.TenantSearchDTO;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ISysRoleService extends ISuperService<SysRoleEntity> {

    /**
     * Unlike getMyOrgRolePage, this PageVO carries no element type, so callers get no compile-time
     * type for its records.
     */
    PageVO getPage(TenantSearchDTO searchDTO);

    PageVO<SysRoleEntity> getMyOrgRolePage(SysOrgRoleSearchDTO searchDTO);

    List<SysRoleEntity> getByType(String type);

    SysRoleEntity getByCode(String code);

    /**
     * This overload takes a set of codes and returns a list; the single-code form above returns
     * one entity.
     */
    List<SysRoleEntity> getByCode(Set<String> codes);

    void add(SysRoleDTO role);

    void authMenu(String roleId, List<String> menuIdList);

    void update(SysRoleDTO role);

    void deleteByOrgId(String orgId);

    void deleteRoleIds(String[] roleIds);

    String[] getIdsByOrgId(String orgId);

    List<SysRoleEntity> getRoleList(String userId);

    Integer getMaxWeight(String userId, String moduleCode);

    /**
     * Returns a map of weights, where getMaxWeight returns one Integer for a single module code.
     */
    Map<String, Integer> getAllMaxWeight(String userId);

    Set<String> getMenuIds(String roleId);

    List<SysRoleEntity> validationWeight(List<String> roleIdList, String moduleCode);

    void deleteByModule(String moduleCode);

    List<SysRoleVO> getByCodeList(List<String> codeList);

    List<SysRoleVO> getByIdList(List<String> idList);
}
