/*
 * Exposes REST endpoints under /xxlJob/jobGroup for managing executors: paging, detail lookup,
 * create, update, delete, listing all, and a duplicate check on name or appName. Each handler does
 * no work of its own. It forwards its bound input to the injected IGcXxlJobService and passes the
 * result to the inherited success helper, which builds the R response. Write endpoints are guarded
 * by Shiro permissions under sys:xxljob:execute, while the read and duplicate-check endpoints
 * carry no permission annotation.
 */
package com.solmeren.starter.plugins.xxl.job.controller;

import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobGroupDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobGroupSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobGroupEntity;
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
@RequestMapping("/xxlJob/jobGroup")
@Api(tags = "执行器管理")
public class XxlJobGroupController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(XxlJobGroupController.class);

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
    public R<JSONObject> getPage(@ApiParam(name = "查询", value = "传入查询的业务条件", required = true) XxlJobGroupSearchDTO searchDTO) {
        // searchDTO has no @RequestBody, so Spring binds query parameters by name onto its
        // properties. This is how the documented current, size and searchKey reach the service,
        // which builds the page as a JSONObject.
        return success(xxlJobService.jobGroupPage(searchDTO));
    }

    /**
     * 根据ID查询
     */
    @ApiOperation(value = "详情", position = 20, notes = "详情", produces = "application/json")
    @GetMapping("/{id}")
    public R<JSONObject> getById(
            @ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // The id is passed through as a raw String. Spring prefers the literal /getAll mapping
        // over this /{id} pattern, so /getAll never lands here.
        return success(xxlJobService.getJobGroupById(id));
    }

    /**
     * 新增
     */
    @PostMapping
    @RequiresPermissions("sys:xxljob:execute:add")
    @ApiOperation(value = "新增", position = 30, notes = "新增", produces = "application/json")
    public R<JSONObject> add(
            @ApiParam(name = "新增JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobGroupDTO entity) {
        // Shiro checks sys:xxljob:execute:add before the method body runs, so only permitted
        // callers reach the service.
        return success(xxlJobService.saveJobGroup(entity));
    }

    /**
     * 修改
     */
    @PostMapping("/update")
    @RequiresPermissions("sys:xxljob:execute:update")
    @ApiOperation(value = "修改", position = 40, notes = "修改", produces = "application/json")
    public R<JSONObject> update(
            @ApiParam(name = "JSON对象", value = "传入json格式", required = true) @RequestBody XxlJobGroupDTO entity) {
        // Updates use POST /update with no id in the path, so the service must find the target
        // record from the DTO's contents.
        return success(xxlJobService.updateJobGroup(entity));
    }

    /**
     * 删除
     */
    @PostMapping("/delete/{id}")
    @RequiresPermissions("sys:xxljob:execute:delete")
    @ApiOperation(value = "删除", position = 50, notes = "删除", produces = "application/json")
    public R<JSONObject> deleteById(
            @ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // Deletion is a POST with the id in the path, and whatever removeJobGroup reports is
        // returned inside R.
        return success(xxlJobService.removeJobGroup(id));
    }

    /**
     * 获取所有执行器
     */
    @ApiOperation(value = "获取所有执行器", position = 20, notes = "获取所有执行器", produces = "application/json")
    @GetMapping("/getAll")
    public R<List<XxlJobGroupEntity>> getAll() {
        // This returns entities directly rather than a JSONObject and has no permission annotation
        // of its own.
        return success(xxlJobService.getAllJobGroup());
    }

    /**
     * 执行器名称或者appName查重
     */
    @PostMapping("/repeat")
    @ApiOperation(value = "执行器名称或者appName查重", position = 90, notes = "执行器名称或者appName查重", produces = "application/json")
    public R<Boolean> repeat(
            @ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody XxlJobGroupDTO dto) {
        // add and update do not call this check, so a client that wants to reject duplicates must
        // call /repeat first and act on the boolean.
        return success(xxlJobService.checkJobGroupRepeat(dto));
    }
}
