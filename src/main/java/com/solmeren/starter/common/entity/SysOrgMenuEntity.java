/*
 * Row of gc_org_menu with one menuId. Its only other columns are SuperEntity's, orgId among them.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 机构可分配的菜单
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_org_menu")
public class SysOrgMenuEntity extends SuperEntity {

    private String menuId;
}
