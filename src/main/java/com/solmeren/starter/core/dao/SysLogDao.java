/*
 * Mapper of SysLogEntity rows; all its methods come from BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysLogDao extends BaseDao<SysLogEntity> {
}
