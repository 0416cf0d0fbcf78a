package com.solmeren.starter.core.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.dto.SortField;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

import java.util.List;

/**
 * Users; the statements with SQL are in mapper/SysUserDao.xml. The search key matches username,
 * real name and job number.
 */
public interface SysUserDao extends BaseDao<SysUserEntity> {

    /** The users of the status given (the value that IDbTypeCastService casts), to pick for a user group. */
    Page<SysUserEntity> getPage4UserGroup(Page<SysUserEntity> page, SearchDTO searchDTO, Object status, List<String> columnList);

    /** The same, to pick for a role group. */
    Page<SysUserEntity> getPage4RoleGroup(Page<SysUserEntity> page, SearchDTO searchDTO, Object status, List<String> columnList);

    /** The users that belong (gc_user_org type 1) to the organisation itself. */
    Page<SysUserEntity> getUserListByOrgIdOnly(Page<SysUserEntity> page, String orgId, String searchKey, List<String> columnList, List<SortField> sortFieldList);

    /** The users that belong to the organisations the user manages or their descendants. */
    Page<SysUserEntity> getMyOrgUser(Page<SysUserEntity> page, String userId, String searchKey, List<String> columnList, List<SortField> sortFieldList);

    /** The users that belong to the organisation or to one whose ids start with idsPrefix; all users with no organisation. */
    Page<SysUserEntity> getPage4OrgId(Page<SysUserEntity> page, String orgId, String idsPrefix, String searchKey, List<String> columnList, List<SortField> sortFieldList);

    /** The users that hold the role. */
    List<SysUserEntity> getUserListByRoleId(String roleId, List<String> columnList);

    /** The users whose roles grant the menu. */
    Page<SysUserEntity> getUserPageByMenuId(Page<SysUserEntity> page, String menuId, String searchKey, List<String> columnList, List<SortField> sortFieldList);

    /** The permission strings of the menus that the user's roles grant. */
    List<String> getAllPerms(String userId);
}
