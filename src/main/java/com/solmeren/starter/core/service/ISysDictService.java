/*
 * Contract of the dictionary service over SysDictEntity: paging by SearchDTO, adding, updating,
 * deleting by id and fetching one dictionary by its code.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysDictEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.dto.SearchDTO;

public interface ISysDictService extends ISuperService<SysDictEntity> {

    PageVO<SysDictEntity> getPage(SearchDTO searchDTO);

    void add(SysDictEntity sysDictEntity);

    void deleteById(String id);

    void update(SysDictEntity dict);

    SysDictEntity getByCode(String code);
}
