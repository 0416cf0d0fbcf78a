/*
 * Link row of gc_user_role_group_map joining one userId to one roleGroupId.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户的角色组
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_user_role_group_map")
public class SysUserRoleGroupMapEntity extends SuperEntity {

    private String userId;

    private String roleGroupId;
}
