/*
 * Row of gc_user_group: name, code, remark and an Integer order number.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户组
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_user_group")
public class SysUserGroupEntity extends SuperEntity {

    private String name;

    private String code;

    private String remark;

    private Integer orderNum;
}
