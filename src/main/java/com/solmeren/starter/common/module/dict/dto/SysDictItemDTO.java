/*
 * Carries one dictionary item to add or update. dictCode, name and value must be non-blank in both
 * the Insert and Update groups.
 */
package com.solmeren.starter.common.module.dict.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * dictionary item to add or update
 */
@Data
public class SysDictItemDTO {

    /**
     * Checked only under Update, so a blank id passes when just the Insert group is validated.
     */
    @NotBlank(groups = Update.class)
    private String id;

    @NotBlank(groups = {Insert.class, Update.class})
    private String dictCode;

    @NotBlank(groups = {Insert.class, Update.class})
    private String name;

    @NotBlank(groups = {Insert.class, Update.class})
    private String value;

    private String remark;

    private Integer orderNum;

    private Integer status;
}
