/*
 * Maintains tenant records and announces each write as a SysTenantEvent through the Spring
 * application context, with a trailing code of 1 for add, 2 for update and 3 for delete. add and
 * update reject a name already used by another tenant before writing. add always stores the tenant
 * as non-default, and setDefaultManager flags one tenant as default while clearing the flag on all
 * others. Events are published after the write, so an add event already carries the generated id.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysTenantEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.core.dao.SysTenantDao;
import com.solmeren.starter.core.dto.SysTenantDTO;
import com.solmeren.starter.core.event.SysTenantEvent;
import com.solmeren.starter.core.service.ISysTenantService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysTenantService", havingValue = "SysTenantServiceImpl", matchIfMissing = true)
public class SysTenantServiceImpl extends ServiceImpl<SysTenantDao, SysTenantEntity> implements ISysTenantService {

    private static final Logger log = LoggerFactory.getLogger(SysTenantServiceImpl.class);

    /**
     * Used only to publish SysTenantEvent after each write.
     */
    @Resource
    private ApplicationContext context;

    @Override
    public void add(SysTenantDTO tenantDTO) {
        SysTenantEntity tenant = BeanConvertUtils.convert(tenantDTO, SysTenantEntity.class);
        // 新增租户，默认不成为默认租户
        tenant.setDefaultTenant(false);
        // 校验租户名称是否重复，重复则抛出异常
        if (repeatName(tenant)) {
            // The name check runs after the default flag is cleared and before save, so a
            // duplicate name inserts nothing.
            throw new GlobalException(String.format("租户【%s】已存在", tenant.getName()));
        }
        save(tenant);
        // The generated id is copied back to the DTO and sent with initFromTenantId in the event.
        tenantDTO.setId(tenant.getId());
        context.publishEvent(new SysTenantEvent(this, tenant.getId(), tenantDTO.getInitFromTenantId(), 1));
    }

    @Override
    public void update(SysTenantEntity tenant) {
        // Unlike add, the entity is saved as given, including its default flag.
        if (repeatName(tenant)) {
            throw new GlobalException(String.format("租户【%s】已存在", tenant.getName()));
        }
        updateById(tenant);
        context.publishEvent(new SysTenantEvent(this, tenant.getId(), null, 2));
    }

    @Override
    public void delete(String tenantId) {
        deleteById(tenantId);
        // The event is published even when no row had that id.
        context.publishEvent(new SysTenantEvent(this, tenantId, null, 3));
    }

    @Override
    public void setDefaultManager(String id) {
        LambdaUpdateWrapper<SysTenantEntity> updateWrapper = new LambdaUpdateWrapper<>();
        // First flags the given tenant as default.
        updateWrapper.set(SysTenantEntity::getDefaultTenant, true).eq(SysTenantEntity::getId, id);
        update(updateWrapper);
        LambdaUpdateWrapper<SysTenantEntity> updateOtherWrapper = new LambdaUpdateWrapper<>();
        // Then clears the flag on every other row, so once both updates succeed only the chosen
        // tenant is default.
        updateOtherWrapper.set(SysTenantEntity::getDefaultTenant, false).ne(SysTenantEntity::getId, id);
        update(updateOtherWrapper);
    }

    @Override
    public SysTenantEntity getDefaultTenant() {
        LambdaQueryWrapper<SysTenantEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysTenantEntity::getDefaultTenant, true);
        // With false, getOne returns the first flagged row instead of throwing, or null when none
        // is flagged.
        return getOne(queryWrapper, false);
    }

    @Override
    public PageVO<SysTenantEntity> getPage(SearchDTO searchDTO) {
        // The search key is matched with LIKE against name and remark.
        LambdaQueryWrapper<SysTenantEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(),
                SysTenantEntity::getName,
                SysTenantEntity::getRemark
        );
        // The tenant with id "1" never appears in the page; the newest updates come first.
        queryWrapper.ne(SysTenantEntity::getId, "1");
        queryWrapper.orderByDesc(SysTenantEntity::getUpdateDate);
        return page(searchDTO, queryWrapper);
    }

    /**
     * @Description 校验同名租户是否存在
     */
    private boolean repeatName(SysTenantEntity tenantEntity) {
        LambdaQueryWrapper<SysTenantEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysTenantEntity::getName, tenantEntity.getName());
        // On update the tenant's own row is excluded, so keeping its current name passes.
        if (StringUtils.isNotBlank(tenantEntity.getId())) {
            queryWrapper.ne(SysTenantEntity::getId, tenantEntity.getId());
        }
        return count(queryWrapper) > 0;
    }


}
