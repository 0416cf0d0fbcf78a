package com.solmeren.starter.common.module.org.dto;

import lombok.Data;

/**
 * lazy tree query of my organisations
 */
@Data
public class SysOrgTreeDTO {

    private String parentId;
}
