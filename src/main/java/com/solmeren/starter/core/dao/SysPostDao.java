/*
 * Mapper of SysPostEntity declaring no methods; BaseDao brings the injected *WithDp statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysPostEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysPostDao extends BaseDao<SysPostEntity> {
}
