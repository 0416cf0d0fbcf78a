/*
 * Declares the job-log service contract on top of the shared ISuperService operations: a paged
 * search driven by a search DTO, and deletion by id.
 */
package com.solmeren.starter.plugins.quartz.service.service;

import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.plugins.quartz.service.dto.SysJobLogSearchDTO;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobLogEntity;

public interface ISysJobLogService extends ISuperService<SysJobLogEntity> {

    PageVO<SysJobLogEntity> getPage(SysJobLogSearchDTO jobLogSearchDTO);

    void deleteById(String id);
}
