/*
 * Filters by moduleCode and names one menu id, excludeId, to leave out.
 */
package com.solmeren.starter.common.module.menu.dto;

import lombok.Data;

/**
 * parent picker query
 */
@Data
public class SysMenuSelectDTO {

    private String moduleCode;

    private String excludeId;
}
