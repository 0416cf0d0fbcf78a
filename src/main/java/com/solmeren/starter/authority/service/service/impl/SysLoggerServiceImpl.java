/*
 * Keeps logback logger levels as dictionary items under code "LOGGER" in the super tenant and
 * applies them to the running logback context. At startup, init reads the active items and, if the
 * logger feature is enabled in config, sets each package prefix to its stored level. update
 * replaces the whole stored set in one transaction. It resets and deletes the existing items,
 * inserts one item per submitted entry, then calls init to reapply. Item name maps to package
 * prefix and item value to level text in both directions.
 */
package com.solmeren.starter.authority.service.service.impl;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.core.dao.SysDictItemDao;
import com.solmeren.starter.core.dto.SysLoggerDTO;
import com.solmeren.starter.common.entity.SuperEntity;
import com.solmeren.starter.common.entity.SysDictEntity;
import com.solmeren.starter.common.entity.SysDictItemEntity;
import com.solmeren.starter.core.service.ISysDictItemService;
import com.solmeren.starter.core.service.ISysDictService;
import com.solmeren.starter.core.service.ISysLoggerService;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.sql.init.dependency.DependsOnDatabaseInitialization;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Waiting for database initialization matters because init queries the dictionary table as soon as
 * the bean is constructed.
 */
@Service
@DependsOnDatabaseInitialization
public class SysLoggerServiceImpl extends ServiceImpl<SysDictItemDao, SysDictItemEntity> implements ISysLoggerService {
    private final static Logger log = LoggerFactory.getLogger(SysLoggerServiceImpl.class);

    @Autowired
    private ISysDictItemService dictItemService;

    @Autowired
    private ISysDictService dictService;

    @Autowired
    private GlobalConfig globalConfig;

    @Override
    public List<SysLoggerDTO> getList() {
        List<SysLoggerDTO> dtoList = Lists.newArrayList();
        // Only status-0 super-tenant items are read; see getByDictCode.
        List<SysDictItemEntity> itemList = getByDictCode("LOGGER");
        for (SysDictItemEntity item : itemList) {
            SysLoggerDTO loggerDTO = new SysLoggerDTO(item.getName(), item.getValue());
            loggerDTO.setId(item.getId());
            loggerDTO.setLevel(item.getValue());
            loggerDTO.setPackagePreffix(item.getName());
            dtoList.add(loggerDTO);
        }
        return dtoList;
    }

    @PostConstruct
    public void init() {
        log.info("开始初始化日志级别");
        if (globalConfig.getLogger().getEnable()) {
            // The list built from the stored items is pushed straight into the logback context.
            updateServerLogger(getList());
            log.info("初始化日志级别完成");
        } else {
            log.info("未启用日志级别初始化，但不影响使用，如果需要配置，请配置 gc.starter.logger.enable=true即可");
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(List<SysLoggerDTO> logList) {
        // 获取日志字典
        LambdaQueryWrapper<SysDictEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictEntity::getCode, "LOGGER").eq(SysDictEntity::getTenantId, GlobalConst.Tenant.SUPER_TENANTID);
        // Only this dictionary's code is used below, as the dict code of each new item.
        SysDictEntity dictEntity = dictService.getOne(queryWrapper);

        // Clearing first makes update a full replace. A prefix absent from logList loses its
        // stored item and falls back to its inherited level, except root, which keeps its current
        // level.
        deleteAll();

        for (SysLoggerDTO loggerDTO : logList) {
            // Throwing here stops the loop, and rollbackFor Exception undoes the database deletes
            // and any items already inserted.
            if (StringUtils.isBlank(loggerDTO.getPackagePreffix())) {
                log.error("包前缀不能为空");
                throw new GlobalException("包前缀不能为空");
            }
            // Name holds the prefix and value holds the level text, the same mapping getList reads
            // back.
            SysDictItemEntity dictItemEntity = new SysDictItemEntity(dictEntity.getCode(), loggerDTO.getPackagePreffix(), loggerDTO.getLevel(), null, 999, 0);
            // 指定为超管为租户ID
            dictItemEntity.setTenantId(GlobalConst.Tenant.SUPER_TENANTID);
            dictItemService.add(dictItemEntity);
        }

        // Reapplies from the freshly inserted rows. If the logger feature is disabled, the rows
        // change but no level is applied.
        this.init();
    }


    /**
     * 更新日志配置
     *
     * @param logList 日志列表
     */
    private void updateServerLogger(List<SysLoggerDTO> logList) {
        // An empty or null list is a no-op, leaving every logger as it was.
        if (logList == null || logList.size() == 0) {
            return;
        }

        LoggerContext logContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        for (SysLoggerDTO loggerDTO : logList) {
            // getLogger creates the logger if it does not exist yet. Level.toLevel falls back to
            // DEBUG for text it does not recognise, so "INFO" gives INFO but "verbose" gives
            // DEBUG.
            logContext.getLogger(loggerDTO.getPackagePreffix()).setLevel(Level.toLevel(loggerDTO.getLevel()));
        }
    }

    /**
     * 清理所有的，root 的级别不置空（logback 不允许）
     */
    private void deleteAll() {
        List<SysDictItemEntity> list = getByDictCode("LOGGER");
        if (list == null || list.size() == 0) {
            return;
        }

        LoggerContext logContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        for (SysDictItemEntity itemEntity : list) {
            // A null level makes a logger inherit from its nearest ancestor again; root is matched
            // case-insensitively.
            if (!"root".equalsIgnoreCase(itemEntity.getName())) {
                logContext.getLogger(itemEntity.getName()).setLevel(null);
            }

            // The row is deleted for root too, so a root entry leaves the dictionary while root
            // keeps its level.
            dictItemService.getBaseDao().deleteById(itemEntity.getId());
        }
    }


    private List<SysDictItemEntity> getByDictCode(String dictCode) {
        LambdaQueryWrapper<SysDictItemEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper
                .eq(SysDictItemEntity::getStatus, 0)
                .eq(SysDictItemEntity::getDictCode, dictCode)
                .eq(SuperEntity::getTenantId, GlobalConst.Tenant.SUPER_TENANTID);
        // Uses this service's own list over SysDictItemDao, filtered to active items of the given
        // code in the super tenant.
        return list(queryWrapper);
    }

}
