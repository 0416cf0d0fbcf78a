/*
 * Holds one area for the response, with its parent's name and a children list so nodes nest into a
 * tree.
 */
package com.solmeren.starter.common.module.area.vo;

import java.util.List;
import lombok.Data;

/**
 * area, a node of the area tree
 */
@Data
public class SysAreaVO {

    private String id;

    private String parentId;

    private String parentName;

    private String name;

    private String code;

    private String bizCode;

    private String names;

    private String codes;

    private String bizCodes;

    private String ids;

    /**
     * An Integer here, unlike the Boolean hasChildren of the category and organisation views.
     */
    private Integer hasChildren;

    private Integer orderNum;

    private String remark;

    private List<SysAreaVO> children;
}
