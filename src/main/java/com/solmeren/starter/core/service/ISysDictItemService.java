/*
 * Contract of the dictionary item service over SysDictItemEntity: paging and listing items by
 * dictionary code, edits, a status change by id and a repeat check.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysDictItemEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.module.dict.dto.SysDictItemSearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import java.util.List;

public interface ISysDictItemService extends ISuperService<SysDictItemEntity> {

    PageVO<SysDictItemEntity> getPageByDictCode(SysDictItemSearchDTO searchDTO);

    void add(SysDictItemEntity dictItemEntity);

    void update(SysDictItemEntity dictItemEntity);

    List<SysDictItemEntity> getByDictCode(String dictCode);

    List<SysDictItemEntity> getCommonByDictCode(String dictCode);

    /**
     * getByDictCode is overloaded: the code alone gives a list, a code with a name gives one item,
     * and a code with a result class gives items of that type.
     */
    SysDictItemEntity getByDictCode(String dictCode, String name);

    <T> List<T> getByDictCode(String dictCode, Class<T> resultClass);

    void changeStatusById(String id);

    boolean checkRepeat(SysDictItemEntity dictItemEntity);
}
