/*
 * Row of gc_module pairing a module code with a name.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 模块
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_module")
public class SysModuleEntity extends SuperEntity {

    private String moduleCode;

    private String moduleName;
}
