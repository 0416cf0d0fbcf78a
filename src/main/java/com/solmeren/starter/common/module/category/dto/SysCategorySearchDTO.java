/*
 * Adds a status filter, kept as a String, to the paging fields inherited from SearchDTO.
 */
package com.solmeren.starter.common.module.category.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of categories
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysCategorySearchDTO extends SearchDTO {

    private String status;
}
