package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserRoleEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.core.dto.SysUserRoleDTO;

import java.util.List;

/**
 * links of users and roles
 */
public interface ISysUserRoleService extends ISuperService<SysUserRoleEntity> {

    /**
     * role ids of a user in a module; a blank module code gives the roles of every module
     */
    List<String> getRoleIdList(String userId, String moduleCode);

    /**
     * replaces the user's roles with roleIdList
     */
    void update(SysUserRoleDTO userRoleDTO);

    void deleteByOrgId(String orgId);

    void deleteByRoleIds(String[] roleIds);

    void deleteByUserIds(List<String> userIdList);

    void deleteByUserIdAndRoleId(List<String> userIdList, String roleId);
}
