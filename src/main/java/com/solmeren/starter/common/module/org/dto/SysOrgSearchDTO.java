package com.solmeren.starter.common.module.org.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of organisations under orgId
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysOrgSearchDTO extends SearchDTO {

    private String orgId;
}
