/*
 * Exposes REST endpoints under /xxlJob/jobInfo for scheduled jobs: paging, create, update, delete,
 * start and stop, manual trigger, next-fire-time preview, per-executor and full listings, GLUE
 * code versions and saving, and a name duplicate check. Every handler delegates straight to the
 * shared IGcXxlJobService and wraps the result with the inherited success helper, so behaviour
 * lives in the service. Mutating and executing endpoints are guarded by Shiro permissions under
 * sys:xxljob:job. The preview, listing, version and duplicate-check endpoints have no permission
 * annotation.
 */
package com.solmeren.starter.plugins.xxl.job.controller;

import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobCodeDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoNextDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoTriggerDTO;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobCodeEntity;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobInfoEntity;
import com.solmeren.starter.plugins.xxl.job.service.service.IGcXxlJobService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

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
@RequestMapping("/xxlJob/jobInfo")
@Api(tags = "任务管理")
public class XxlJobInfoController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(XxlJobInfoController.class);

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
    public R<JSONObject> getPage(@ApiParam(name = "查询", value = "传入查询的业务条件", required = true) XxlJobInfoSearchDTO searchDTO) {
        // Query parameters bind by name onto XxlJobInfoSearchDTO because it has no @RequestBody;
        // paging and filtering happen in jobInfoPage.
        return success(xxlJobService.jobInfoPage(searchDTO));
    }

    /**
     * 新增
     */
    @PostMapping
    @RequiresPermissions("sys:xxljob:job:add")
    @ApiOperation(value = "新增", position = 30, notes = "新增", produces = "application/json")
    public R<JSONObject> add(
            @ApiParam(name = "新增JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobInfoDTO dto) {
        // Creation takes the job as a JSON body and requires sys:xxljob:job:add; this controller
        // does not call checkJobInfoRepeat beforehand.
        return success(xxlJobService.saveJobInfo(dto));
    }

    /**
     * 修改
     */
    @PostMapping("/update")
    @RequiresPermissions("sys:xxljob:job:update")
    @ApiOperation(value = "修改", position = 40, notes = "修改", produces = "application/json")
    public R<JSONObject> update(
            @ApiParam(name = "JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobInfoDTO dto) {
        // The update target is identified from the DTO itself, since the path carries no id.
        return success(xxlJobService.updateJobInfo(dto));
    }

    /**
     * 删除
     */
    @PostMapping("/delete/{id}")
    @RequiresPermissions("sys:xxljob:job:delete")
    @ApiOperation(value = "删除", position = 50, notes = "删除", produces = "application/json")
    public R<JSONObject> deleteById(
            @ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // The id string goes to removeJobInfo unparsed; any conversion or existence check happens
        // in the service.
        return success(xxlJobService.removeJobInfo(id));
    }

    /**
     * 启动
     */
    @PostMapping("/start/update/{id}")
    @RequiresPermissions("sys:xxljob:job:start")
    @ApiOperation(value = "启动", position = 60, notes = "启动", produces = "application/json")
    public R<JSONObject> start(
            @ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // Start and stop each need their own permission, so a role can be allowed to stop jobs
        // without being allowed to start them.
        return success(xxlJobService.startJobInfo(id));
    }

    /**
     * 停止
     */
    @PostMapping("/stop/update/{id}")
    @RequiresPermissions("sys:xxljob:job:stop")
    @ApiOperation(value = "停止", position = 60, notes = "停止", produces = "application/json")
    public R<JSONObject> stop(
            @ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // Mirrors start: it uses the same path shape with stop in place of start and delegates to
        // stopJobInfo.
        return success(xxlJobService.stopJobInfo(id));
    }

    /**
     * 执行
     */
    @PostMapping("/trigger")
    @RequiresPermissions("sys:xxljob:job:execute")
    @ApiOperation(value = "执行", position = 70, notes = "执行", produces = "application/json")
    public R<JSONObject> triggerJob(
            @ApiParam(name = "执行JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobInfoTriggerDTO dto) {
        // Manual execution uses the trigger DTO rather than a path id, so the body carries
        // whatever the service needs to fire the job once. It requires sys:xxljob:job:execute.
        return success(xxlJobService.triggerJobInfo(dto));
    }

    /**
     * 下次执行时间
     */
    @PostMapping("/nextTriggerTime")
    @ApiOperation(value = "下次执行时间", position = 70, notes = "下次执行时间", produces = "application/json")
    public R<JSONObject> nextTriggerTime(
            @ApiParam(name = "执行JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobInfoNextDTO dto) {
        // This is a POST with a JSON body but no permission annotation; it only asks the service
        // to compute upcoming fire times from the DTO.
        return success(xxlJobService.nextTriggerTime(dto));
    }

    /**
     * 查询指定执行器下的所有任务
     */
    @GetMapping("/getJobsByGroup/{id}")
    @ApiOperation(value = "获取指定执行器下的所有任务", position = 70, notes = "获取指定执行器下的所有任务", produces = "application/json")
    public R<JSONObject> getJobsByGroup(
            @ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // The path id names the executor group, not a job, and is passed as a String to
        // getJobsByGroup.
        return success(xxlJobService.getJobsByGroup(id));
    }

    /**
     * 获取Glue任务代码所有版本
     */
    @GetMapping("/getJobCodeVersions")
    @ApiOperation(value = "获取Glue任务代码所有版本", position = 80, notes = "获取Glue任务代码所有版本", produces = "application/json")
    public R<List<XxlJobCodeEntity>> getJobCodeVersions(
            @ApiParam(name = "查询", value = "传入查询的业务条件", required = true) XxlJobCodeDTO searchDTO) {
        // This binds XxlJobCodeDTO from query parameters here, while saveJobCode reads the same
        // type from a JSON body.
        return success(xxlJobService.getJobCodeVersions(searchDTO));
    }

    /**
     * 保存Glue
     */
    @PostMapping("/saveJobCode")
    @RequiresPermissions("sys:xxljob:job:update")
    @ApiOperation(value = "保存GLUE", position = 70, notes = "保存GLUE", produces = "application/json")
    public R<JSONObject> saveJobCode(
            @ApiParam(name = "执行JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobCodeDTO dto) {
        // Saving GLUE code reuses the sys:xxljob:job:update permission, so anyone allowed to edit
        // jobs can also replace their code.
        return success(xxlJobService.saveJobCode(dto));
    }

    /**
     * 查询所有任务
     */
    @GetMapping("/getAllJobs")
    @ApiOperation(value = "获取所有任务", position = 70, notes = "获取所有任务", produces = "application/json")
    public R<List<XxlJobInfoEntity>> getAllJobs() {
        // This returns the full job entity list with no paging, so the response size grows with
        // the number of jobs.
        return success(xxlJobService.getAllJobs());
    }

    /**
     * 任务名称查重
     */
    @PostMapping("/repeat")
    @ApiOperation(value = "任务名称查重", position = 90, notes = "执行器名称或者appName查重", produces = "application/json")
    public R<Boolean> repeat(
            @ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody XxlJobInfoDTO dto) {
        // This answers true or false from checkJobInfoRepeat and is the only duplicate check this
        // controller exposes; add and update do not invoke it.
        return success(xxlJobService.checkJobInfoRepeat(dto));
    }
}
