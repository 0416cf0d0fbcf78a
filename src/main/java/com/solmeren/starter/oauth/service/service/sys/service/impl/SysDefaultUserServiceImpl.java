/*
 * Gives a newly saved user the default role and organisation named by GlobalConfig's defaultUser
 * codes. Both codes are resolved to entities first, so a missing role or organisation throws
 * GlobalException before any binding is written. Then one user-role binding and one
 * user-organisation link are saved for userDTO's id, which callers must have filled by inserting
 * the user beforehand.
 */
package com.solmeren.starter.oauth.service.service.sys.service.impl;

import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.core.dto.SysUserOrgDTO;
import com.solmeren.starter.core.dto.SysUserRoleDTO;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysUserOrgService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.oauth.service.service.sys.service.ISysDefaultUserService;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * @Description: 默认配置实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysDefaultUserService", havingValue = "SysDefaultUserServiceImpl", matchIfMissing = true)
public class SysDefaultUserServiceImpl implements ISysDefaultUserService {
    private static final Logger log = LoggerFactory.getLogger(SysDefaultUserServiceImpl.class);

    @Autowired
    private GlobalConfig globalConfig;
    @Autowired
    private ISysRoleService sysRoleService;
    @Autowired
    private ISysOrgService sysOrgService;
    @Autowired
    private ISysUserRoleService sysUserRoleService;
    @Autowired
    private ISysUserOrgService sysUserOrgService;

    @Override
    public void setDefaultUserProp(SysUserDTO userDTO) {
        String roleCode = globalConfig.getDefaultUser().getRoleCode();
        String orgCode = globalConfig.getDefaultUser().getOrgCode();
        // 设置默认角色
        SysRoleEntity roleEntity = sysRoleService.getEntityByField(SysRoleEntity::getCode, roleCode);
        if(roleEntity == null) {
            throw new GlobalException(String.format("系统中没有角色编码为%s的角色", roleCode));
        }
        SysOrgEntity orgEntity = sysOrgService.getEntityByField(SysOrgEntity::getCode, orgCode);
        if(orgEntity == null) {
            throw new GlobalException(String.format("系统中没有机构编码为%s的机构", orgCode));
        }
        // 设置用户角色（全域角色）
        SysUserRoleDTO userRoleDTO = new SysUserRoleDTO();
        userRoleDTO.setUserId(userDTO.getId());
        List<String> roleList = Lists.newArrayList();
        roleList.add(roleEntity.getId());
        userRoleDTO.setRoleIdList(roleList);
        // The role binding is not tied to the default organisation found above; it uses the fixed
        // org id "-1", and the role list holds exactly one id.
        userRoleDTO.setOrgId("-1");
        sysUserRoleService.update(userRoleDTO);
        SysUserOrgDTO userOrgDTO = new SysUserOrgDTO();
        userOrgDTO.setUserId(userDTO.getId());
        userOrgDTO.setOrgId(orgEntity.getId());
        // Links the user to the default organisation. For email and phone registration, which set
        // no orgId on the user, this link is where the default organisation gets attached.
        sysUserOrgService.addOrUpdate(userOrgDTO);
    }
}
