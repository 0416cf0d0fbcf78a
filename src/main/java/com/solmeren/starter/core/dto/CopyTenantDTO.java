/*
 * Six old-to-new string maps used when copying a tenant: menu, role, organization and data-model
 * category IDs, plus organization and category parentIds values.
 */
package com.solmeren.starter.core.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * Lombok generates accessors, equals and hashCode; every map stays null until set.
 */
@Data
public class CopyTenantDTO implements Serializable {
    /**
     * 旧新菜单ID映射
     */
    private Map<String, String> menuIdMap;

    /**
     * 旧新角色ID映射
     */
    private Map<String, String> roleIdMap;

    /**
     * 旧新组织ID映射
     */
    private Map<String, String> orgIdMap;

    /**
     * 旧新组织ParentIds映射
     */
    private Map<String, String> orgParentIdsMap;

    /**
     * 旧新数据模型Category映射
     */
    private Map<String, String> categoryIdMap;

    /**
     * 旧新数据模型 CategoryParentIds映射
     */
    private Map<String, String> categoryParentIdsMap;
}
