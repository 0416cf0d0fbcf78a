/*
 * Holds a signed-in user's permission strings, data-rule menus and role codes, each built from
 * menu or role lists. Every setter replaces its whole field rather than adding to it.
 */
package com.solmeren.starter.cloud.security.shiro;

import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.module.role.vo.SysRoleVO;
import com.solmeren.starter.common.vo.CurrentUserBase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
public class CurrentUser extends CurrentUserBase {

    /** the permissions of the user's menus */
    private Set<String> permissions = new HashSet<>();

    /** the user's data rules (menus of type 3) */
    private List<SysMenuEntity> dataRule;

    /** the codes of the user's roles in this module */
    private Set<String> roleCodes = new HashSet<>();

    /**
     * For example, a menu with permissions " a:read, b:write " gives {"a:read", "b:write"}; blank
     * permission fields are skipped, and repeats across menus collapse into one entry.
     */
    public void setPermissions(List<SysMenuEntity> menuList) {
        permissions = menuList.stream()
                .map(SysMenuEntity::getPermissions)
                .filter(StringUtils::isNotBlank)
                .flatMap(p -> Arrays.stream(StringUtils.stripAll(p.split(","))))
                .collect(Collectors.toSet());
    }

    /**
     * Objects.equals treats a null type as not equal, so such menus are left out.
     */
    public void setDataRule(List<SysMenuEntity> menuList) {
        dataRule = menuList.stream().filter(menu -> Objects.equals(menu.getType(), 3)).collect(Collectors.toList());
    }

    /**
     * Roles from other modules are dropped. StringUtils.equals is null-safe, so a null moduleCode
     * keeps only roles whose module code is also null.
     */
    public void setRoleListByVo(List<SysRoleVO> roleList, String moduleCode) {
        roleCodes = roleList.stream()
                .filter(role -> StringUtils.equals(role.getModuleCode(), moduleCode))
                .map(SysRoleVO::getCode)
                .collect(Collectors.toSet());
    }
}
