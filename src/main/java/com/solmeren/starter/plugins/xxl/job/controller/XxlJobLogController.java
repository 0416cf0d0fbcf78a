/*
 * Exposes REST endpoints under /xxlJob/jobLog for execution logs: paged listing, bulk clearing,
 * stopping a running execution by log id, and reading a log's detail output. Each handler forwards
 * its bound input to the shared IGcXxlJobService and wraps the result with the inherited success
 * helper. Clearing, stopping and reading detail require Shiro permissions under sys:xxljob:log,
 * while the paged listing has none.
 */
package com.solmeren.starter.plugins.xxl.job.controller;

import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogCatDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogClearDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogSearchDTO;
import com.solmeren.starter.plugins.xxl.job.service.service.IGcXxlJobService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/xxlJob/jobLog")
@Api(tags = "日志管理")
public class XxlJobLogController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(XxlJobLogController.class);

    @Resource
    private IGcXxlJobService xxlJobService;

    /**
     * 列表
     */
    @GetMapping
    @ApiOperation(value = "列表", position = 10, notes = "分页查询列表", produces = "application/json")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "查询条件", paramType = "query", dataType = "string")
    })
    public R<JSONObject> getPage(@ApiParam(name = "查询", value = "传入查询的业务条件", required = true) XxlJobLogSearchDTO searchDTO) {
        // The search DTO is bound from query parameters, as it has no @RequestBody; filtering and
        // paging are done by jobLogPage.
        return success(xxlJobService.jobLogPage(searchDTO));
    }

    /**
     * 清理日志
     */
    @PostMapping("/clearLog")
    @RequiresPermissions("sys:xxljob:log:clear")
    @ApiOperation(value = "清理日志", position = 30, notes = "清理日志", produces = "application/json")
    public R<JSONObject> clearLog(
            @ApiParam(name = "新增JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobLogClearDTO dto) {
        // The clearing criteria come entirely from the JSON body, so the scope of what gets
        // removed is decided by XxlJobLogClearDTO's values and the service.
        return success(xxlJobService.clearLog(dto));
    }

    /**
     * 终止任务
     */
    @PostMapping("/logKill/delete/{id}")
    @ApiOperation(value = "终止任务", position = 50, notes = "删除", produces = "application/json")
    @RequiresPermissions("sys:xxljob:log:stop")
    public R<JSONObject> logKill(
            @ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // The path id identifies a log entry, not a job. logKill uses it to stop the execution
        // that entry records, behind sys:xxljob:log:stop.
        return success(xxlJobService.logKill(id));
    }

    /**
     * 查看执行日志
     */
    @ApiOperation(value = "执行日志", position = 20, notes = "执行日志", produces = "application/json")
    @PostMapping("/logDetailCat")
    @RequiresPermissions("sys:xxljob:log:execute")
    public R<JSONObject> logDetailCat(
            @ApiParam(name = "执行日志对象", value = "传入json格式", required = true) @RequestBody XxlJobLogCatDTO dto) {
        // Reading log output is a POST because XxlJobLogCatDTO travels as a JSON body. It needs
        // sys:xxljob:log:execute rather than a read-only permission.
        return success(xxlJobService.logDetailCat(dto));
    }
}
