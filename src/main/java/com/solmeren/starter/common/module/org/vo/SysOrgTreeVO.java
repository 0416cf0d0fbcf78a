/*
 * Holds one organisation as a tree node with nested children. Parent nodes are flagged by
 * isParent, where SysOrgVO uses hasChildren.
 */
package com.solmeren.starter.common.module.org.vo;

import java.util.List;
import lombok.Data;

/**
 * organisation, a node of the organisation tree
 */
@Data
public class SysOrgTreeVO {

    private String id;

    private String parentId;

    private String name;

    private String fullName;

    private String code;

    private String ids;

    private Boolean isParent;

    private Integer orderNum;

    private List<SysOrgTreeVO> children;
}
