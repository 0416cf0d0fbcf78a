/*
 * Holds one organisation for the response, with its parent's name. Unlike SysOrgTreeVO it has no
 * children list, so it is a flat row.
 */
package com.solmeren.starter.common.module.org.vo;

import lombok.Data;

/**
 * organisation
 */
@Data
public class SysOrgVO {

    private String id;

    private String parentId;

    private String parentName;

    private String name;

    private String fullName;

    private String code;

    private String names;

    private String codes;

    private String ids;

    private Boolean hasChildren;

    private Integer orderNum;

    private String remark;
}
