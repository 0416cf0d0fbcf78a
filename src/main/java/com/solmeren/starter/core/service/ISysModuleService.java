package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysModuleEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;

/**
 * the modules (applications) that menus and roles belong to
 */
public interface ISysModuleService extends ISuperService<SysModuleEntity> {
}
