/*
 * Row of gc_area. Equality also compares the inherited SuperEntity columns, because callSuper is
 * true.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 区域
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_area")
public class SysAreaEntity extends SuperEntity {

    private String parentId;

    private String name;

    private String code;

    private String bizCode;

    private String names;

    private String codes;

    private String bizCodes;

    private String ids;

    /**
     * An Integer flag here, of the same type as GlobalConst.HasChildren's 1 and 0, while
     * SysOrgEntity and SysMenuEntity use Boolean.
     */
    private Integer hasChildren;

    private Integer orderNum;

    private String remark;
}
