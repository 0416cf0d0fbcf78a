/*
 * Declares the user–role-group link service, adding a deletion keyed by group id to ISuperService.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserRoleGroupMapEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;

public interface ISysUserRoleGroupMapService extends ISuperService<SysUserRoleGroupMapEntity> {

    void deleteByGroupId(String id);
}
