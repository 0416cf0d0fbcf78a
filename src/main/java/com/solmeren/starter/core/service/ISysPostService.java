package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysPostEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;

/**
 * posts (job positions) of users
 */
public interface ISysPostService extends ISuperService<SysPostEntity> {
}
