/*
 * Row of gc_dict with name, code and remark, plus SuperEntity's common columns and soft delete.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 业务字典
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_dict")
public class SysDictEntity extends SuperEntity {

    private String name;

    private String code;

    private String remark;
}
