/*
 * Row of gc_company, with the same parent and string columns as SysAreaEntity plus fullName and
 * areaId.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 公司
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_company")
public class SysCompanyEntity extends SuperEntity {

    private String parentId;

    private String name;

    private String fullName;

    private String code;

    private String names;

    private String codes;

    private String ids;

    /**
     * Integer flag here, while SysOrgEntity's hasChildren is Boolean.
     */
    private Integer hasChildren;

    private Integer orderNum;

    private String remark;

    private String areaId;
}
