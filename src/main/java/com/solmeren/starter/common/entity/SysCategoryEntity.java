/*
 * Row of gc_category. Equality also compares the inherited SuperEntity columns.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分类字典
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_category")
public class SysCategoryEntity extends SuperEntity {

    private String parentId;

    private String name;

    private String code;

    private String ids;

    /**
     * Integer flag, as in SysAreaEntity, not Boolean as in SysOrgEntity.
     */
    private Integer hasChildren;

    private Integer orderNum;

    private Integer status;

    private String remark;
}
