/*
 * MyBatis mapper for SysJobEntity rows, declaring nothing beyond the generic operations inherited
 * from BaseDao.
 */
package com.solmeren.starter.plugins.quartz.service.dao;

import com.solmeren.starter.common.mybatis.dao.BaseDao;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface SysJobDao extends BaseDao<SysJobEntity> {
	
}
