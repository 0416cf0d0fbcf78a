package com.solmeren.starter.common.module.role.dto;

import java.util.List;
import lombok.Data;

/**
 * users to take the roles of another user
 */
@Data
public class SysRoleAuthMenuByOtherDTO {

    private String otherUserId;

    private List<String> userIdList;
}
