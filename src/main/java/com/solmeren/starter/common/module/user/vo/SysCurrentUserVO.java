package com.solmeren.starter.common.module.user.vo;

import java.util.Map;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * the signed-in user with the highest role weight in each module
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysCurrentUserVO extends SysUserVO {

    private String password;

    private Integer maxRoleWeight;

    private Map<String, Integer> moduleMaxWeight;
}
