/*
 * Holds one category for the response. Its children list nests further SysCategoryVO nodes, so a
 * whole tree can be returned.
 */
package com.solmeren.starter.common.module.category.vo;

import java.util.List;
import lombok.Data;

/**
 * category, a node of the category tree
 */
@Data
public class SysCategoryVO {

    private String id;

    private String parentId;

    private String parentName;

    private String name;

    private String code;

    private String ids;

    /**
     * A Boolean here, where SysAreaVO uses an Integer.
     */
    private Boolean hasChildren;

    private Integer orderNum;

    private Integer status;

    private String remark;

    private List<SysCategoryVO> children;
}
