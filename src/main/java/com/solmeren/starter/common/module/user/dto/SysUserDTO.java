/*
 * Carries a user to add or update, with the organisation, post and role ids to link. Only username
 * (non-blank) and weight (non-null) are required in both groups, plus id under Update. password
 * has no constraint, so a blank value passes validation.
 */
package com.solmeren.starter.common.module.user.dto;

import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import java.util.List;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * user to add or update
 */
@Data
public class SysUserDTO {

    @NotBlank(groups = Update.class)
    private String id;

    @NotBlank(groups = {Insert.class, Update.class})
    private String username;

    private String password;

    private String nickname;

    private String realName;

    private String jobNumber;

    private String email;

    private String phone;

    private String officeTel;

    private String qq;

    private String wx;

    private String company;

    private String companyId;

    private String responsibility;

    private String address;

    private String idCard;

    private Integer gender;

    private Integer status;

    private String orgId;

    private String tenantId;

    /**
     * Checked only for null; no range is enforced.
     */
    @NotNull(groups = {Insert.class, Update.class})
    private Integer weight;

    /**
     * None of the four id lists has a constraint, so each may be null.
     */
    private List<String> belongOrgIdList;

    private List<String> manageOrgIdList;

    private List<String> postIdList;

    private List<String> roleIdList;
}
