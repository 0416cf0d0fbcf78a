/*
 * Carries the menus to assign to an organisation. orgId is required in both groups, but menuIdList
 * has no constraint and may be null or empty.
 */
package com.solmeren.starter.common.module.org.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import java.util.List;
import javax.validation.constraints.NotBlank;
import lombok.Data;

/**
 * menus of an organisation
 */
@Data
public class SysOrgMenuDTO {

    @NotBlank(groups = {Insert.class, Update.class})
    private String orgId;

    private List<String> menuIdList;
}
