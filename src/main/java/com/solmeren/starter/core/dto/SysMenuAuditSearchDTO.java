package com.solmeren.starter.core.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of the users that hold a menu
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysMenuAuditSearchDTO extends SearchDTO {

    private String menuId;
}
