/*
 * Mapper of SysCategoryEntity rows; all its methods come from BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysCategoryEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysCategoryDao extends BaseDao<SysCategoryEntity> {
}
