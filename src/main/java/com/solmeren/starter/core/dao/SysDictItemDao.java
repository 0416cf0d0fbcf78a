/*
 * Mapper of SysDictItemEntity rows; all its methods come from BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysDictItemEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysDictItemDao extends BaseDao<SysDictItemEntity> {
}
