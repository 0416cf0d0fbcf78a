/*
 * Provides the default ISysPostService bean, registered when gc.starter.component.ISysPostService
 * is unset or equals SysPostServiceImpl; it adds no methods, relying on MyBatis-Plus ServiceImpl
 * over SysPostDao.
 */
package com.solmeren.starter.core.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysPostEntity;
import com.solmeren.starter.core.dao.SysPostDao;
import com.solmeren.starter.core.service.ISysPostService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysPostService", havingValue = "SysPostServiceImpl", matchIfMissing = true)
public class SysPostServiceImpl extends ServiceImpl<SysPostDao, SysPostEntity> implements ISysPostService {
}
