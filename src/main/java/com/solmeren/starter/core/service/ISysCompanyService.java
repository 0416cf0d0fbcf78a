/*
 * Contract of the company service over SysCompanyEntity, adding to ISuperService paging, tree and
 * child lookups, edits, repeat checks, deletion and data initialisation.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysCompanyEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.dto.SearchDTO;
import java.util.List;

public interface ISysCompanyService extends ISuperService<SysCompanyEntity> {

    PageVO<SysCompanyEntity> getPage(SearchDTO searchDTO);

    /**
     * The tree is fetched by a code, while the child lookups below take an id or a parent id.
     */
    List<SysCompanyEntity> getTree(String code);

    List<SysCompanyEntity> getDirectChildren(String id, SearchDTO searchDTO);

    List<SysCompanyEntity> getChildren(String parentId);

    void add(SysCompanyEntity company);

    void update(SysCompanyEntity company);

    void checkRepeat(SysCompanyEntity entity);

    boolean checkNameRepeat(SysCompanyEntity entity);

    boolean checkCodeRepeat(SysCompanyEntity entity);

    void deleteById(String id);

    void initCompanyData(SysCompanyEntity companyEntity);
}
