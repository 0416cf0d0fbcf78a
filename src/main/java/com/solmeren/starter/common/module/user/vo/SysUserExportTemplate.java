package com.solmeren.starter.common.module.user.vo;

import lombok.Data;

/**
 * row of the user export template
 */
@Data
public class SysUserExportTemplate {

    private String username;

    private String email;

    private String phone;

    private Integer status;
}
