/*
 * Contract of the category service over SysCategoryEntity, adding to ISuperService paging by
 * SysCategorySearchDTO, child lookups, edits, a name-repeat check and data initialisation.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysCategoryEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.module.category.dto.SysCategorySearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.dto.SearchDTO;
import java.util.List;

public interface ISysCategoryService extends ISuperService<SysCategoryEntity> {

    PageVO<SysCategoryEntity> getPage(SysCategorySearchDTO searchDTO);

    void add(SysCategoryEntity category);

    void deleteById(String id);

    /**
     * getChildren is overloaded: this form takes one code string, while the form below takes a
     * list of ids.
     */
    List<SysCategoryEntity> getChildren(String code);

    List<SysCategoryEntity> getDirectChildren(String parentId, SearchDTO searchDTO);

    List<SysCategoryEntity> getChildren(List<String> idsList);

    boolean repeatName(SysCategoryEntity category);

    void update(SysCategoryEntity category);

    void initCategoryData(SysCategoryEntity categoryEntity);
}
