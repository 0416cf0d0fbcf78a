package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserOrgEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.core.dto.SysUserOrgDTO;
import java.util.List;

public interface ISysUserOrgService extends ISuperService<SysUserOrgEntity> {

    void addOrUpdate(SysUserOrgDTO userOrgDTO);

    /**
     * org ids of a user by link type: 1 belong, 2 manage, 3 administrative org
     */
    List<String> getByUserId(String userId, String type);

    void deleteByUserId(String userId);

    void deleteByOrgId(String orgId);
}
