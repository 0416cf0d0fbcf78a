package com.solmeren.starter.core.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of roles of a module
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TenantSearchDTO extends SearchDTO {

    private String type;
}
