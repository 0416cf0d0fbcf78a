package com.solmeren.starter.core.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of the account audit by type
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysAccountAuditSearchDTO extends SearchDTO {

    private String type;
}
