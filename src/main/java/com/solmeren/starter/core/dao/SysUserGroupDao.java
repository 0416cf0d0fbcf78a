/*
 * Mapper of SysUserGroupEntity with no own methods; BaseDao brings *WithDp statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysUserGroupEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysUserGroupDao extends BaseDao<SysUserGroupEntity> {
}
