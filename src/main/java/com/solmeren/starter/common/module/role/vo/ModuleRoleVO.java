package com.solmeren.starter.common.module.role.vo;

import lombok.Data;

/**
 * The highest role weight of a module, as SysRoleDao answers it.
 */
@Data
public class ModuleRoleVO {

    private String moduleCode;

    private Integer weight;
}
