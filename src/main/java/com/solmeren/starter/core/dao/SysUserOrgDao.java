/*
 * Mapper of SysUserOrgEntity; StarterSqlInjector adds *WithDp statements because it extends
 * BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysUserOrgEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysUserOrgDao extends BaseDao<SysUserOrgEntity> {
}
