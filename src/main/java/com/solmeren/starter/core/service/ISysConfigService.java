/*
 * Contract of the configuration service over SysConfigEntity: paging, adding, updating and
 * deleting entries, plus a lookup that returns a single entity by its configuration key.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysConfigEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.common.module.config.dto.SysConfigSearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;

public interface ISysConfigService extends ISuperService<SysConfigEntity> {

    PageVO<SysConfigEntity> getPage(SysConfigSearchDTO searchDTO);

    void add(SysConfigEntity configEntity);

    void deleteById(String id);

    void update(SysConfigEntity configEntity);

    SysConfigEntity getByConfigKey(String configKey);
}
