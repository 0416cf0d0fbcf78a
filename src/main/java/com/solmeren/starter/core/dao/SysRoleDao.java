package com.solmeren.starter.core.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.solmeren.starter.common.dto.SortField;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.module.role.vo.ModuleRoleVO;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

import java.util.List;

/**
 * Roles; the statements with SQL are in mapper/SysRoleDao.xml.
 */
public interface SysRoleDao extends BaseDao<SysRoleEntity> {

    /**
     * The roles of the module in the organisation given, else in the organisations the user manages,
     * with the roles of no organisation too unless onlyOrgRole.
     */
    Page<SysRoleEntity> getMyOrgRole(Page<SysRoleEntity> page, String userId, Boolean onlyOrgRole, String orgId, String type, String searchKey,
                                     List<String> columnList, List<SortField> sortFieldList, String moduleCode);

    /** The user's roles. */
    List<SysRoleEntity> getRoleList(String userId, List<String> columnList);

    /** The highest weight of the user's roles in the module, null when none. */
    Integer getMaxWeight(String userId, String moduleCode);

    /** The highest weight of the user's roles in each module. */
    List<ModuleRoleVO> getAllMaxWeight(String userId);
}
