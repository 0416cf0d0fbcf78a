package com.solmeren.starter.common.module.role.vo;

import lombok.Data;

/**
 * the highest role weight of a user in a module
 */
@Data
public class ModuleRoleVO {

    private String moduleCode;

    private Integer weight;
}
