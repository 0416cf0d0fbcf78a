/*
 * Row of gc_config holding one configKey and its configValue as strings, with the Boolean sys and
 * a remark.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_config")
public class SysConfigEntity extends SuperEntity {

    private String configKey;

    private String configValue;

    private Boolean sys;

    private String remark;
}
