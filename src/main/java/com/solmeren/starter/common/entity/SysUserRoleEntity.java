/*
 * Link row of gc_user_role joining a userId to a roleId, with its own moduleCode per assignment.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户的角色
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_user_role")
public class SysUserRoleEntity extends SuperEntity {

    private String userId;

    private String roleId;

    private String moduleCode;
}
