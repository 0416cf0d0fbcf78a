/*
 * Stores configuration rows, each keyed by a config key, with paging, add, update, delete and
 * lookup by key. add and update throw when repeatGlobal reports the key as already used, checking
 * the row's id together with its key. add also sets the sys flag to true when the caller leaves it
 * null.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysConfigEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.config.dto.SysConfigSearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysConfigDao;
import com.solmeren.starter.core.service.ISysConfigService;
import com.solmeren.starter.core.service.ISysRoleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Registered when gc.starter.component.ISysConfigService is SysConfigServiceImpl or is not set at
 * all.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysConfigService", havingValue = "SysConfigServiceImpl", matchIfMissing = true)
public class SysConfigServiceImpl extends ServiceImpl<SysConfigDao, SysConfigEntity> implements ISysConfigService {
    private static final Logger log = LoggerFactory.getLogger(SysConfigServiceImpl.class);

    @Autowired
    private ISysRoleService roleService;

    @Autowired
    private GlobalConfig globalConfig;


    @Override
    public PageVO<SysConfigEntity> getPage(SysConfigSearchDTO searchDTO) {
        LambdaQueryWrapper<SysConfigEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(), SysConfigEntity::getConfigKey, SysConfigEntity::getConfigValue, SysConfigEntity::getRemark);
        // The sys filter is added only when the search supplies a value, so a null sys lists both
        // kinds of row.
        queryWrapper.eq(searchDTO.getSys() != null, SysConfigEntity::getSys, searchDTO.getSys());
        QueryWrapperUtils.wrapperSort(null, SysConfigEntity.class, queryWrapper, searchDTO, null, SysConfigEntity::getRemark, SysConfigEntity::getConfigKey, SysConfigEntity::getUpdateDate);
        return page(searchDTO, queryWrapper);
    }


    @Override
    public void add(SysConfigEntity configEntity) {
        // For a new row the id is usually null, so only the key is compared against existing rows.
        if (repeatGlobal(SysConfigEntity::getId, configEntity.getId(), SysConfigEntity::getConfigKey, configEntity.getConfigKey())) {
            throw new GlobalException(String.format("参数键名: %s 已存在", configEntity.getConfigKey()));
        }
        // A missing sys flag defaults to true; a caller that wants false has to send it
        // explicitly.
        if (configEntity.getSys() == null) {
            configEntity.setSys(true);
        }
        save(configEntity);
    }

    @Override
    public void deleteById(String id) {
        // No existence check is made before the delete.
        removeById(id);
    }

    @Override
    public void update(SysConfigEntity configEntity) {
        // Passing the id lets the row being edited keep its own key without a conflict.
        if (repeatGlobal(SysConfigEntity::getId, configEntity.getId(), SysConfigEntity::getConfigKey, configEntity.getConfigKey())) {
            throw new GlobalException(String.format("该参数: %s 已存在", configEntity.getConfigKey()));
        }
        updateById(configEntity);
    }

    @Override
    public SysConfigEntity getByConfigKey(String configKey) {
        LambdaQueryWrapper<SysConfigEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysConfigEntity::getConfigKey, configKey);
        // Returns null when no row has the key; add and update keep keys unique, so at most one
        // row is expected.
        return getOne(queryWrapper);
    }
}
