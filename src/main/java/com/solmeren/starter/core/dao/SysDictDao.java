/*
 * Mapper of SysDictEntity rows; all its methods come from BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysDictEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysDictDao extends BaseDao<SysDictEntity> {
}
