package com.solmeren.starter.core.dao;

import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.mybatis.dao.BaseDao;

import java.util.List;

/**
 * Menus; the statements with SQL are in mapper/SysMenuDao.xml.
 */
public interface SysMenuDao extends BaseDao<SysMenuEntity> {

    /** The menus, buttons included, that the roles grant; none for no roles. */
    List<SysMenuEntity> getNavMenuList(List<String> roleIdList, List<String> columnList);

    /** The same, of one terminal when one is given. */
    List<SysMenuEntity> getNavMenuListByTerminal(List<String> roleIdList, List<String> columnList, String terminal);

    /** Every menu that the user's roles grant. */
    List<SysMenuEntity> getMenuListByUserId(String userId, List<String> columnList);

    /** The data rules (type 3) that the user's roles grant, of the rule code and module when given. */
    List<SysMenuEntity> getDataRuleList(String userId, String ruleCode, List<String> columnList, String moduleCode);
}
