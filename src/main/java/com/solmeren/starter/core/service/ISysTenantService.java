/*
 * Declares the tenant service over SysTenantEntity: add takes a SysTenantDTO while update takes
 * the entity itself, plus deletion by id, default-tenant setting and lookup, and a SearchDTO page.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysTenantEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.core.dto.SysTenantDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.dto.SearchDTO;

public interface ISysTenantService extends ISuperService<SysTenantEntity> {

    void add(SysTenantDTO tenantDTO);

    void update(SysTenantEntity tenant);

    void delete(String tenantId);

    void setDefaultManager(String id);

    SysTenantEntity getDefaultTenant();

    PageVO<SysTenantEntity> getPage(SearchDTO searchDTO);
}
