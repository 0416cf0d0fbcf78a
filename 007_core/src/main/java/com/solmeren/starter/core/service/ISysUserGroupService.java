package com.solmeren.starter.core.service;

import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysUserGroupEntity;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.service.ISuperService;

/**
 * The user groups (the data part's form: the members that its tests call).
 */
public interface ISysUserGroupService extends ISuperService<SysUserGroupEntity> {

    PageVO<SysUserGroupEntity> getPage(SearchDTO searchDTO);

    void add(SysUserGroupEntity entity);

    void update(SysUserGroupEntity entity);
}
