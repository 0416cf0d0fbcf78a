/*
 * Contract of the organisation service over SysOrgEntity. It offers a whole tree, lazy tree roots
 * and nodes per user, lookups by user or by id list, edits, a name-repeat check, child lookups at
 * several depths, paging and fuzzy search. The child lookups come in three pairs, one form
 * returning entities and the other returning id sets.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.module.org.dto.SysOrgSearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.dto.SearchDTO;
import java.util.List;
import java.util.Set;

public interface ISysOrgService extends ISuperService<SysOrgEntity> {

    List<SysOrgEntity> getOrgTree();

    List<SysOrgEntity> getLazyTreeNode(String userId, String parentId);

    List<SysOrgEntity> getLazyTreeRoot(String userId);

    List<SysOrgEntity> getByUserId(String userId);

    List<SysOrgEntity> getByIdList(List<String> orgIdList);

    void add(SysOrgEntity orgEntity);

    void update(SysOrgEntity org);

    void deleteById(String id);

    boolean repeatName(SysOrgEntity org);

    /**
     * Unlike getAllChildrenIds, this form also takes a tenant id before the parent organisation
     * id.
     */
    List<SysOrgEntity> getAllChildren(String tenantId, String parentOrgId);

    List<SysOrgEntity> getChildrenByParentId(String parentOrgId);

    List<SysOrgEntity> getDirectChildren(String parentOrgId, SearchDTO searchDTO);

    Set<String> getAllChildrenIds(String parentOrgId);

    Set<String> getChildrenIdsByParentId(String parentOrgId);

    Set<String> getDirectChildrenIds(String parentOrgId);

    boolean haveChild(String id);

    PageVO<SysOrgEntity> getPage(SysOrgSearchDTO searchDTO);

    List<SysOrgEntity> fuzzySearch(SearchDTO searchDTO);

    void initData(SysOrgEntity orgEntity);
}
