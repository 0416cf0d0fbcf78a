/*
 * Row of gc_org with the same parent, code and string path columns as the area and company rows.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 机构
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_org")
public class SysOrgEntity extends SuperEntity {

    private String parentId;

    private String name;

    private String fullName;

    private String code;

    private String names;

    private String codes;

    private String ids;

    /**
     * Boolean here, while area, category and company rows use an Integer flag.
     */
    private Boolean hasChildren;

    private Integer orderNum;

    private String remark;
}
