/*
 * Adds a nullable sys flag to the paging fields inherited from SearchDTO.
 */
package com.solmeren.starter.common.module.config.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of system parameters
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysConfigSearchDTO extends SearchDTO {

    private Boolean sys;
}
