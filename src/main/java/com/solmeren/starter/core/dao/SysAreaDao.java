/*
 * Mapper of SysAreaEntity rows; all its methods come from BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysAreaEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysAreaDao extends BaseDao<SysAreaEntity> {
}
