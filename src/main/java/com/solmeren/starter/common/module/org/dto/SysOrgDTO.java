/*
 * Carries an organisation to add or update. Only name and code are required in both groups. Unlike
 * the area and category DTOs, parentId has no constraint, so it may be blank.
 */
package com.solmeren.starter.common.module.org.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * organisation to add or update
 */
@Data
public class SysOrgDTO {

    @NotBlank(groups = Update.class)
    private String id;

    private String parentId;

    @NotBlank(groups = {Insert.class, Update.class})
    private String name;

    private String fullName;

    @NotBlank(groups = {Insert.class, Update.class})
    private String code;

    private String ids;

    private Integer orderNum;

    private String remark;
}
