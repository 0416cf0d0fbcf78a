/*
 * Link row of gc_role_menu joining one roleId to one menuId.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 角色的菜单
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_role_menu")
public class SysRoleMenuEntity extends SuperEntity {

    private String roleId;

    private String menuId;
}
