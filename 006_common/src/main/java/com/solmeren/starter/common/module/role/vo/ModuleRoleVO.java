package com.solmeren.starter.common.module.role.vo;

import lombok.Data;

/**
 * The highest role weight of a module (minimal form of the data part: what SysRoleDao answers).
 */
@Data
public class ModuleRoleVO {

    private String moduleCode;

    private Integer weight;
}
