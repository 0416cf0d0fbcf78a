/*
 * Links one user to an administrative organization ID and two lists of organization IDs: the
 * business ones it belongs to and the ones it manages.
 */
package com.solmeren.starter.core.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 用户所属机关ID对象
 */
@Data
public class SysUserOrgDTO implements Serializable {
    @ApiModelProperty(notes = "用户ID")
    private String userId;
    @ApiModelProperty(notes = "行政机构ID")
    private String orgId;
    @ApiModelProperty(notes = "所属业务机构ID集合")
    private List<String> belongOrgIdList;
    @ApiModelProperty(notes = "管理机构ID集合")
    private List<String> manageOrgIdList;
}
