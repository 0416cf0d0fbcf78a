/*
 * Mapper of SysUserRoleGroupMapEntity rows, declaring no methods; StarterSqlInjector adds *WithDp
 * statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysUserRoleGroupMapEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysUserRoleGroupMapDao extends BaseDao<SysUserRoleGroupMapEntity> {
}
