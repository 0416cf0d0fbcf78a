/*
 * Row of gc_role: name, code, a String type, module code, an Integer weight and a remark.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 角色
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_role")
public class SysRoleEntity extends SuperEntity {

    private String name;

    private String code;

    private String remark;

    private String type;

    private String moduleCode;

    private Integer weight;
}
