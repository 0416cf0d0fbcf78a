/*
 * Contract of the log service over SysLogEntity: paging with the time, type and state filters of
 * SysLogSearchDTO, and deleting entries between a start string and an end string.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.core.dto.SysLogSearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;

public interface ISysLogService extends ISuperService<SysLogEntity> {

    PageVO<SysLogEntity> getPage(SysLogSearchDTO searchDTO);

    void deleteByDate(String start, String end);
}
