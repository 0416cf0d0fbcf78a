/*
 * Row of gc_tenant with a name, a remark and the Boolean defaultTenant.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 租户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_tenant")
public class SysTenantEntity extends SuperEntity {

    private String name;

    private String remark;

    private Boolean defaultTenant;
}
