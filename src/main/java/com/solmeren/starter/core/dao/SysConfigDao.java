/*
 * Mapper of SysConfigEntity rows; all its methods come from BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysConfigEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysConfigDao extends BaseDao<SysConfigEntity> {
}
