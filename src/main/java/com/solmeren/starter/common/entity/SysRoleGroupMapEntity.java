/*
 * Link row of gc_role_group_map joining one roleId to one roleGroupId.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 角色组的角色
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_role_group_map")
public class SysRoleGroupMapEntity extends SuperEntity {

    private String roleId;

    private String roleGroupId;
}
