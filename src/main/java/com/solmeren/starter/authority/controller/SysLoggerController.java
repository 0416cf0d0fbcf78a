/*
 * Reads and changes logger levels over HTTP. GET fetches the current list from the injected logger
 * service and returns it wrapped in R. PUT takes a JSON array of logger entries and passes it to
 * the same service, then answers with an empty success. The controller keeps no state beyond that
 * service, so any level logic lives there.
 */
package com.solmeren.starter.authority.controller;

import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.dto.SysLoggerDTO;
import com.solmeren.starter.core.service.ISysLoggerService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * GET and PUT share one path, so the HTTP method alone decides between reading and changing
 * levels.
 */
@RestController
@RequestMapping("/sys/logger/level")
@Api(tags = "日志级别")
@ApiSort(130)
public class SysLoggerController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(SysLoggerController.class);

    /**
     * Spring sets this field after construction, so an instance built with plain new has no
     * service until one is injected.
     */
    @Autowired
    private ISysLoggerService loggerService;

    @GetMapping
    @ApiOperation(value = "获取日志级别信息", notes = "获取日志级别信息", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysLoggerDTO>> getLoggerLevel() {
        List<SysLoggerDTO> list = loggerService.getList();
        // The list is returned wrapped in R, not as a bare array.
        return this.success(list);
    }

    @PutMapping
    @SysLog(value = "修改", type = 3)
    @ApiOperation(value = "修改", notes = "修改日志级别", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> update(@RequestBody() List<SysLoggerDTO> loggerList) {
        // The whole body goes to the service in one call, and an empty array is passed on
        // unchanged.
        loggerService.update(loggerList);
        // Success carries no data, so callers must send GET again to see the levels now in effect.
        return this.success();
    }

}
