/*
 * Carries an area to add or update. The Insert and Update validation groups decide which fields
 * must be non-blank.
 */
package com.solmeren.starter.common.module.area.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * area to add or update
 */
@Data
public class SysAreaDTO {

    /**
     * Required only in the Update group, since an insert has no id yet.
     */
    @NotBlank(groups = Update.class)
    private String id;

    @NotBlank(groups = {Insert.class, Update.class})
    private String parentId;

    @NotBlank(groups = {Insert.class, Update.class})
    private String name;

    @NotBlank(groups = {Insert.class, Update.class})
    private String code;

    private String bizCode;

    private Integer orderNum;

    private String remark;
}
