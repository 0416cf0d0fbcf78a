package com.solmeren.starter.core.dto;

import lombok.Data;

/**
 * status of a user
 */
@Data
public class SysUserStatusDTO {

    private String id;

    private Integer status;
}
