/*
 * Mapper of SysCompanyEntity rows; all its methods come from BaseDao.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysCompanyEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysCompanyDao extends BaseDao<SysCompanyEntity> {
}
