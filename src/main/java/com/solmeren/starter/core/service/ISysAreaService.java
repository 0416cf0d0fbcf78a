/*
 * Contract of the area service over SysAreaEntity, adding paging, child lookups, edits, repeat
 * checks, deletion, fuzzy search and data initialisation to ISuperService.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysAreaEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.dto.SearchDTO;
import java.util.List;

public interface ISysAreaService extends ISuperService<SysAreaEntity> {

    PageVO<SysAreaEntity> getPage(SearchDTO searchDTO);

    /**
     * Direct children are found by id together with search criteria, whereas getChildren below is
     * keyed by a code.
     */
    List<SysAreaEntity> getDirectChildren(String id, SearchDTO searchDTO);

    List<SysAreaEntity> getChildren(String code);

    void add(SysAreaEntity entity);

    void update(SysAreaEntity area);

    void checkRepeat(SysAreaEntity entity);

    /**
     * Name, code and bizCode repeats each have a boolean check of their own.
     */
    boolean checkNameRepeat(SysAreaEntity entity);

    boolean checkCodeRepeat(SysAreaEntity entity);

    boolean checkBizCodeRepeat(SysAreaEntity entity);

    void deleteById(String id);

    List<SysAreaEntity> fuzzySearch(SearchDTO searchDTO);

    void initData(SysAreaEntity entity);
}
