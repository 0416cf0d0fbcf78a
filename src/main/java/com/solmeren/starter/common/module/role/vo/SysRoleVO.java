/*
 * Holds one role for the response, adding the module and organisation names beside their codes and
 * ids. Both dates are written as yyyy-MM-dd HH:mm:ss text in GMT+8.
 */
package com.solmeren.starter.common.module.role.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import java.util.Date;
import lombok.Data;

/**
 * role
 */
@Data
public class SysRoleVO {

    private String id;

    private String name;

    private String code;

    private String type;

    private String moduleCode;

    private String moduleName;

    private Integer weight;

    private String orgId;

    private String orgName;

    private String remark;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createDate;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateDate;
}
