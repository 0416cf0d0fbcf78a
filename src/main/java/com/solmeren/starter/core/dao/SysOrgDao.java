package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

import java.util.List;

/**
 * Organisations; "my" organisations are those the user manages (gc_user_org type 2) with their
 * descendants. The statements with SQL are in mapper/SysOrgDao.xml.
 */
public interface SysOrgDao extends BaseDao<SysOrgEntity> {

    /** The children of the parent among the user's organisations. */
    List<SysOrgEntity> getByParentId(String parentId, String userId, List<String> columnList);

    /** The organisations the user manages. */
    List<SysOrgEntity> getRootDataByUserId(String userId, List<String> columnList);

    /** The organisations the user manages and their descendants. */
    List<SysOrgEntity> getByUserId(String userId, List<String> columnList);
}
