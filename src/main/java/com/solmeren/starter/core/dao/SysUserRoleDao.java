/*
 * Mapper of SysUserRoleEntity declaring no methods; BaseDao brings the injected *WithDp ones.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysUserRoleEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysUserRoleDao extends BaseDao<SysUserRoleEntity> {
}
