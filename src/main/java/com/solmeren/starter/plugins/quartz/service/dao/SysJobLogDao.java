/*
 * MyBatis mapper for SysJobLogEntity records, declaring nothing beyond the generic operations
 * inherited from BaseDao.
 */
package com.solmeren.starter.plugins.quartz.service.dao;

import com.solmeren.starter.common.mybatis.dao.BaseDao;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobLogEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysJobLogDao extends BaseDao<SysJobLogEntity> {
	
}
