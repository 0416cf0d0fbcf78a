package com.solmeren.starter.common.module.user.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of users of an organisation
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysUserSearchDTO extends SearchDTO {

    private String orgId;
}
