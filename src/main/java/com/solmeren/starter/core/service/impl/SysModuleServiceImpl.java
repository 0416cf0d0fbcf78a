/*
 * Provides the default ISysModuleService bean, registered when
 * gc.starter.component.ISysModuleService is unset or equals SysModuleServiceImpl; it adds no
 * methods, so every operation comes from MyBatis-Plus ServiceImpl over SysModuleDao.
 */
package com.solmeren.starter.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysModuleEntity;
import com.solmeren.starter.core.dao.SysModuleDao;
import com.solmeren.starter.core.service.ISysModuleService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysModuleService", havingValue = "SysModuleServiceImpl", matchIfMissing = true)
public class SysModuleServiceImpl extends ServiceImpl<SysModuleDao, SysModuleEntity> implements ISysModuleService {
}
