package com.solmeren.starter.common.module.org.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of the roles of my organisations
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysOrgRoleSearchDTO extends SearchDTO {

    private String orgId;

    private Boolean onlyOrgRole;

    private String type;
}
