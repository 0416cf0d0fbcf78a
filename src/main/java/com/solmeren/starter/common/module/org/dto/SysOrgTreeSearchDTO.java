package com.solmeren.starter.common.module.org.dto;

import lombok.Data;

/**
 * tree query of organisations
 */
@Data
public class SysOrgTreeSearchDTO {

    private String searchKey;
}
