package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysDictItemEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.core.dto.SysLoggerDTO;
import java.util.List;

public interface ISysLoggerService extends ISuperService<SysDictItemEntity> {

    /**
     * the package log levels, kept as items of the dict LOGGER
     */
    List<SysLoggerDTO> getList();

    void update(List<SysLoggerDTO> logList);
}
