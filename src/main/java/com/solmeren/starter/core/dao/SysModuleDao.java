/*
 * Mapper of SysModuleEntity; being a BaseDao, StarterSqlInjector gives it *WithDp statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysModuleEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysModuleDao extends BaseDao<SysModuleEntity> {
}
