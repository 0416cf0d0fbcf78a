/*
 * Serves the dictionary endpoints under /sys/dict: paged search, single lookup, create, update,
 * delete and a duplicate check, all delegating to the injected ISysDictService. Writes take a
 * SysDictDTO, validate it with the Insert or Update group and convert it to a SysDictEntity with
 * BeanConvertUtils before calling the service. Reads convert entities back into SysDictVO objects
 * and wrap them with success from SuperController. The controller keeps no state of its own beyond
 * the service reference.
 */
package com.solmeren.starter.authority.controller;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.dto.RepeatDTO;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysDictEntity;
import com.solmeren.starter.common.module.dict.dto.SysDictDTO;
import com.solmeren.starter.common.module.dict.vo.SysDictVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.service.ISysDictService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.util.List;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Spring registers this controller only when gc.starter.component.SysDictController is absent or
 * equals "SysDictController", because matchIfMissing is true. Setting it to any other value, for
 * example "off", removes every /sys/dict route.
 */
@RestController
@RequestMapping("/sys/dict")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysDictController", havingValue = "SysDictController", matchIfMissing = true)
@Api(tags = "业务字典")
@ApiSort(90)
public class SysDictController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(SysDictController.class);

    /**
     * The single injected service is shared by every handler, so all dictionary persistence and
     * duplicate rules live behind it.
     */
    @Autowired
    private ISysDictService dictService;

    @GetMapping
    @ApiOperation(value = "分页查询", position = 10, notes = "分页查询业务字典列表", produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "查询条件", paramType = "query", dataType = "string")
    })
    public R<PageVO<SysDictVO>> getPage(@ApiParam(name = "查询", value = "传入查询的业务条件", required = true) SearchDTO searchDTO) {
        // SearchDTO has no @RequestBody, so Spring binds it from the query string: current, size
        // and searchKey, as listed in the ApiImplicitParams above. The service returns one page of
        // entities.
        PageVO<SysDictEntity> page = dictService.getPage(searchDTO);
        // The page of entities is mapped into a page of SysDictVO, so only VO fields reach the
        // response.
        PageVO<SysDictVO> pageVO = BeanConvertUtils.convertPage(page, SysDictVO.class);
        return success(pageVO);
    }

    @GetMapping("/{id}")
    @ApiOperation(value = "详情", position = 20, notes = "获取业务字典详情", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysDictVO> getById(@ApiParam(name = "业务字典id", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // The path id is passed through as a string without any parsing or check here.
        SysDictEntity dictEntity = dictService.getById(id);
        SysDictVO sysDictVO = BeanConvertUtils.convert(dictEntity, SysDictVO.class);
        return success(sysDictVO);
    }

    @PostMapping
    @SysLog(value = "新增", type = 1)
    @RequiresPermissions("sys:dict:add")
    @ApiOperation(value = "新增", position = 30, notes = "新增业务字典", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<String> add(@ApiParam(name = "添加业务字典对象", value = "传入json格式", required = true) @RequestBody SysDictDTO dictDTO) {
        // Validation with the Insert group runs before conversion, so the service only sees an
        // entity once this check has returned.
        ValidatorUtils.validateEntity(dictDTO, Insert.class);
        SysDictEntity dictEntity = BeanConvertUtils.convert(dictDTO, SysDictEntity.class);
        dictService.add(dictEntity);
        // The id is read from the same entity object handed to add, so the caller receives any id
        // the service set on it during insertion.
        return success(dictEntity.getId());
    }

    @PostMapping("/update")
    @SysLog(value = "更新", type = 3)
    @RequiresPermissions("sys:dict:update")
    @ApiOperation(value = "更新", position = 40, notes = "更新业务字典", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> update(@ApiParam(name = "业务字典对象", value = "传入json格式", required = true) @RequestBody SysDictDTO dictDTO) {
        // The Update group is used here, which can require different fields than Insert on the
        // same DTO.
        ValidatorUtils.validateEntity(dictDTO, Update.class);
        SysDictEntity dictEntity = BeanConvertUtils.convert(dictDTO, SysDictEntity.class);
        dictService.update(dictEntity);
        return success();
    }

    @PostMapping("/delete/{id}")
    @RequiresPermissions("sys:dict:delete")
    @SysLog(value = "删除", type = 2)
    @ApiOperation(value = "删除", position = 50, notes = "删除业务字典", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> deleteById(@ApiParam(name = "业务字典id", value = "传入String格式", required = true) @PathVariable("id") String idStr) {
        // The single path segment goes through convert, and each resulting id gets its own service
        // call in list order. If one call fails, the deletions before it have already been issued.
        List<String> ids = convert(idStr);
        for (String id : ids) {
            dictService.deleteById(id);
        }
        return success();
    }

    @PostMapping("/repeat")
    @ApiOperation(value = "查重", position = 60, notes = "查重名称、编码", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Boolean> repeat(@ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody RepeatDTO repeatDTO) {
        // This validation uses no group. repeatGlobal receives id, name and value separately, and
        // its boolean result is returned unchanged.
        ValidatorUtils.validateEntity(repeatDTO);
        boolean repeat = dictService.repeatGlobal(repeatDTO.getId(), repeatDTO.getName(), repeatDTO.getValue());
        return success(repeat);
    }
}
