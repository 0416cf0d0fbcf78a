/*
 * Carries a dictionary to add or update. name and code must be non-blank in both validation
 * groups, and id only in Update.
 */
package com.solmeren.starter.common.module.dict.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * dictionary to add or update
 */
@Data
public class SysDictDTO {

    @NotBlank(groups = Update.class)
    private String id;

    @NotBlank(groups = {Insert.class, Update.class})
    private String name;

    @NotBlank(groups = {Insert.class, Update.class})
    private String code;

    private String remark;
}
