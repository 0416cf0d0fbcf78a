/*
 * Declares the role-group service on top of ISuperService for SysRoleGroupEntity: a
 * SearchDTO-driven page, a lookup by code, and add, update and delete by id.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysRoleGroupEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.dto.SearchDTO;

public interface ISysRoleGroupService extends ISuperService<SysRoleGroupEntity> {

    PageVO<SysRoleGroupEntity> getPage(SearchDTO searchDTO);

    SysRoleGroupEntity getByCode(String code);

    void add(SysRoleGroupEntity entity);

    void update(SysRoleGroupEntity entity);

    void delete(String id);
}
