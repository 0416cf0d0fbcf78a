/*
 * Names one role, a module, an organisation and the user ids to give that role.
 */
package com.solmeren.starter.common.module.role.dto;

import java.util.List;
import lombok.Data;

/**
 * users to give a role
 */
@Data
public class SysRoleAuthUserDTO {

    private String moduleCode;

    private String roleId;

    private String orgId;

    private List<String> userIdList;
}
