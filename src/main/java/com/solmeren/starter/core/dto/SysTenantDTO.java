package com.solmeren.starter.core.dto;

import lombok.Data;

/**
 * tenant to add, copied from initFromTenantId
 */
@Data
public class SysTenantDTO {

    private String id;

    private String name;

    private String remark;

    private Boolean defaultTenant;

    private String initFromTenantId;
}
