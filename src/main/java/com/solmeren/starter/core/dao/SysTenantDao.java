/*
 * Mapper of SysTenantEntity; as a BaseDao it also receives *WithDp statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysTenantEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysTenantDao extends BaseDao<SysTenantEntity> {
}
