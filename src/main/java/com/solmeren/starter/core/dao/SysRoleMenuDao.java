/*
 * Mapper of SysRoleMenuEntity with no declared methods; BaseDao brings *WithDp statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysRoleMenuEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysRoleMenuDao extends BaseDao<SysRoleMenuEntity> {
}
