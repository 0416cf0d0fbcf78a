/*
 * Carries a menu to add or update. parentId, name and moduleCode must be non-blank and type
 * non-null in both the Insert and Update groups. The route, permission, data-rule and tip fields
 * carry no constraint and may be null.
 */
package com.solmeren.starter.common.module.menu.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * menu to add or update
 */
@Data
public class SysMenuDTO {

    @NotBlank(groups = Update.class)
    private String id;

    @NotBlank(groups = {Insert.class, Update.class})
    private String parentId;

    @NotBlank(groups = {Insert.class, Update.class})
    private String name;

    /**
     * Optional here, unlike code in the area, category, dictionary and role DTOs.
     */
    private String code;

    @NotBlank(groups = {Insert.class, Update.class})
    private String moduleCode;

    @NotNull(groups = {Insert.class, Update.class})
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

    private Boolean tipDisabled;

    private Integer tipFrom;

    private String tipScript;

    private String remark;
}
