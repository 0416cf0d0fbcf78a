/*
 * Declares the user–group link service, adding a deletion keyed by group id to the inherited
 * ISuperService operations.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserGroupMapEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;

/**
 * links of users and user groups
 */
public interface ISysUserGroupMapService extends ISuperService<SysUserGroupMapEntity> {

    void deleteByGroupId(String groupId);
}
