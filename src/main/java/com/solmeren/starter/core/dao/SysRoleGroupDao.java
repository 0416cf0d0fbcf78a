/*
 * Mapper of SysRoleGroupEntity; declares no methods beyond what BaseDao provides.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysRoleGroupEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysRoleGroupDao extends BaseDao<SysRoleGroupEntity> {
}
