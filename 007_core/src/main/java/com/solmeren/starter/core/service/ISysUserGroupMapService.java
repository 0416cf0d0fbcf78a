package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserGroupMapEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;

/**
 * The users of the user groups (the data part's form: the member that SysUserGroupServiceImpl calls).
 */
public interface ISysUserGroupMapService extends ISuperService<SysUserGroupMapEntity> {

    void deleteByGroupId(String groupId);
}
