/*
 * Link row of gc_user_group_map joining one userId to one userGroupId.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户组的用户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_user_group_map")
public class SysUserGroupMapEntity extends SuperEntity {

    private String userId;

    private String userGroupId;
}
