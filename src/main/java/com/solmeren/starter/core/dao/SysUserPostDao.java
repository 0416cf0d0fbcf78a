/*
 * Mapper of SysUserPostEntity, declaring no methods beyond BaseDao's inherited ones.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysUserPostEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

public interface SysUserPostDao extends BaseDao<SysUserPostEntity> {
}
