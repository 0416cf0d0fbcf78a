/*
 * Carries a category to add or update. parentId, name and code must be non-blank under both the
 * Insert and Update groups.
 */
package com.solmeren.starter.common.module.category.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * category to add or update
 */
@Data
public class SysCategoryDTO {

    /**
     * Required only in the Update group, so an insert may leave it blank or null.
     */
    @NotBlank(groups = Update.class)
    private String id;

    @NotBlank(groups = {Insert.class, Update.class})
    private String parentId;

    @NotBlank(groups = {Insert.class, Update.class})
    private String name;

    @NotBlank(groups = {Insert.class, Update.class})
    private String code;

    private Integer orderNum;

    private Integer status;

    private String remark;
}
