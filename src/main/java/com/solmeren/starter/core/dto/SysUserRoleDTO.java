/*
 * Lombok @Data holder that pairs one user id and one organisation id with a list of role ids.
 */
package com.solmeren.starter.core.dto;

import java.util.List;
import lombok.Data;

/**
 * roles of a user
 */
@Data
public class SysUserRoleDTO {

    private String userId;

    private String orgId;

    private List<String> roleIdList;
}
