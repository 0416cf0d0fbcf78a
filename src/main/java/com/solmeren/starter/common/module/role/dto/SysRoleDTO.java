/*
 * Carries a role to add or update. name, code and moduleCode must be non-blank and weight non-null
 * in both groups, while type and orgId are optional.
 */
package com.solmeren.starter.common.module.role.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * role to add or update
 */
@Data
public class SysRoleDTO {

    @NotBlank(groups = Update.class)
    private String id;

    @NotBlank(groups = {Insert.class, Update.class})
    private String name;

    @NotBlank(groups = {Insert.class, Update.class})
    private String code;

    private String type;

    @NotBlank(groups = {Insert.class, Update.class})
    private String moduleCode;

    @NotNull(groups = {Insert.class, Update.class})
    private Integer weight;

    private String orgId;

    private String remark;
}
