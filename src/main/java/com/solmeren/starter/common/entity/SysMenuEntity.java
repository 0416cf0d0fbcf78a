/*
 * Row of gc_menu, where one entry is a menu, a button or a data rule. The rule fields hold a
 * column, a condition and a value. The tip fields say where a tip comes from.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 菜单、按钮与数据规则
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_menu")
public class SysMenuEntity extends SuperEntity {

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
     * Boolean here, while area, category and company rows use an Integer flag.
     */
    private Boolean hasChildren;

    private Boolean tipDisabled;

    /** where the tip comes from: 1 SQL, 2 a Spring bean of ISysMenuTipService, 3 the script itself */
    private Integer tipFrom;

    private String tipScript;

    /**
     * exist = false keeps tipContent out of the table: MyBatis-Plus neither reads nor writes it,
     * so it lives only in memory once set.
     */
    @TableField(exist = false)
    private String tipContent;
}
