package com.solmeren.starter.common.module.role.dto;

import java.util.List;
import lombok.Data;

/**
 * menus to give a role
 */
@Data
public class SysRoleAuthMenuDTO {

    private String id;

    private List<String> menuIdList;
}
