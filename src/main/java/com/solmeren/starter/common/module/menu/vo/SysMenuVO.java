/*
 * Holds one menu for the response, with children nesting SysMenuVO nodes into a tree. It mirrors
 * SysMenuDTO's fields and adds hasChildren and tipContent, which the DTO does not carry.
 */
package com.solmeren.starter.common.module.menu.vo;

import java.util.List;
import lombok.Data;

/**
 * menu, a node of the menu tree
 */
@Data
public class SysMenuVO {

    private String id;

    private String parentId;

    private String name;

    private String code;

    private String moduleCode;

    private Integer type;

    private Boolean home;

    private Integer orderNum;

    private Integer mergeRoute;

    private String terminal;

    private String path;

    private String component;

    private String icon;

    private String permissions;

    private String ruleColumn;

    private String ruleCondition;

    private String ruleValue;

    /**
     * A Boolean, as in the category and organisation views.
     */
    private Boolean hasChildren;

    private Boolean tipDisabled;

    private Integer tipFrom;

    private String tipScript;

    private String tipContent;

    private String remark;

    private List<SysMenuVO> children;
}
