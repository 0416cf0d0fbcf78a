/*
 * Mapper of SysUserGroupMapEntity rows, declaring no methods; StarterSqlInjector adds *WithDp
 * statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysUserGroupMapEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysUserGroupMapDao extends BaseDao<SysUserGroupMapEntity> {
}
