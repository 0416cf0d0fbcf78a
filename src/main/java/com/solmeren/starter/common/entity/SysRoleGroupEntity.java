/*
 * Row of gc_role_group: name, code, remark and an Integer order number.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 角色组
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_role_group")
public class SysRoleGroupEntity extends SuperEntity {

    private String name;

    private String code;

    private String remark;

    private Integer orderNum;
}
