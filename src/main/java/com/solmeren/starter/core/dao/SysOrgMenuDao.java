/*
 * Mapper of SysOrgMenuEntity whose one declared query returns SysMenuEntity rather than the mapped
 * entity; as a BaseDao it also gets the *WithDp statements.
 */
package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysOrgMenuEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

import java.util.List;

public interface SysOrgMenuDao extends BaseDao<SysOrgMenuEntity> {

    /** The menus granted to the organisation (mapper/SysOrgMenuDao.xml). */
    List<SysMenuEntity> getOrgMenuList(String orgId, List<String> menuColumnList);
}
