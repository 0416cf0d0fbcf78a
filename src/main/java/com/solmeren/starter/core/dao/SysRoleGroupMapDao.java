/*
 * Mapper of SysRoleGroupMapEntity rows, declaring no methods; StarterSqlInjector adds *WithDp
 * statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysRoleGroupMapEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysRoleGroupMapDao extends BaseDao<SysRoleGroupMapEntity> {
}
