package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserGroupEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;

/**
 * user groups
 */
public interface ISysUserGroupService extends ISuperService<SysUserGroupEntity> {
}
