/*
 * Contract of the role-group mapping service: it checks whether one role-group pair exists and
 * updates mappings from either side, setting either a group's roles or a role's groups.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysRoleGroupMapEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import java.util.List;

public interface ISysRoleGroupMapService extends ISuperService<SysRoleGroupMapEntity> {

    boolean exist(String roleId, String groupId);

    void updateRoleByGroupId(String groupId, List<String> roleIdList);

    void updateRoleByRoleId(String roleId, List<String> groupIdList);
}
