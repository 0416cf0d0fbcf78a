/*
 * Serves the dictionary-item endpoints under /sys/dict-item: paged search by dictionary code,
 * lookup by id, full and common item lists for a code, create, update, status change, delete and a
 * duplicate check. Writes validate a SysDictItemDTO with the Insert or Update group, convert it to
 * a SysDictItemEntity and hand it to ISysDictItemService. Reads turn entities into SysDictItemVO
 * objects, either one by one or through convertToVo for lists, and wrap them with success. Every
 * handler goes only through the injected service, and the write handlers carry Shiro permission
 * annotations.
 */
package com.solmeren.starter.authority.controller;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.entity.SysDictItemEntity;
import com.solmeren.starter.common.module.dict.dto.SysDictItemDTO;
import com.solmeren.starter.common.module.dict.dto.SysDictItemSearchDTO;
import com.solmeren.starter.common.module.dict.vo.SysDictItemVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.service.ISysDictItemService;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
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
 * This controller is registered only when gc.starter.component.SysDictItemController is missing or
 * equals "SysDictItemController". Any other value drops all /sys/dict-item routes.
 */
@RestController
@RequestMapping("/sys/dict-item")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysDictItemController", havingValue = "SysDictItemController", matchIfMissing = true)
@Api(tags = "业务字典项")
@ApiSort(100)
public class SysDictItemController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(SysDictItemController.class);

    @Autowired
    private ISysDictItemService dictItemService;

    @GetMapping
    @ApiOperation(value = "分页查询", position = 10, notes = "根据业务字典编码分页条件查询业务字典项", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<PageVO<SysDictItemVO>> getPageByDictCode(@ApiParam(name = "查询", value = "传入查询的业务条件", required = true) SysDictItemSearchDTO searchDTO) {
        // SysDictItemSearchDTO is bound from query parameters because there is no @RequestBody.
        // The service filters by the dictionary code it carries and returns one page of entities.
        PageVO<SysDictItemEntity> pageEntity = dictItemService.getPageByDictCode(searchDTO);
        PageVO<SysDictItemVO> pageVO = BeanConvertUtils.convertPage(pageEntity, SysDictItemVO.class);
        return success(pageVO);
    }

    @GetMapping("/{id}")
    @ApiOperation(value = "详情", position = 20, notes = "业务字典项详情", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysDictItemVO> getById(@ApiParam(name = "业务字典项id", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // The id string from the path is forwarded to the service as it arrives.
        SysDictItemEntity sysDictItemEntity = dictItemService.getById(id);
        SysDictItemVO sysDictItemVo = BeanConvertUtils.convert(sysDictItemEntity, SysDictItemVO.class);
        return success(sysDictItemVo);
    }

    @GetMapping("/{dictCode}/item")
    @ApiOperation(value = "根据业务字典编码获取字典项", position = 30, notes = "根据业务字典编码获取字典项", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysDictItemVO>> getByDictCode(@ApiParam(name = "字典编码", value = "传入String格式", required = true) @PathVariable("dictCode") String dictCode) {
        // This route returns the full item list for a code, with no paging, through getByDictCode.
        List<SysDictItemEntity> itemList = dictItemService.getByDictCode(dictCode);
        List<SysDictItemVO> itemVOList = convertToVo(itemList);
        return success(itemVOList);
    }

    @GetMapping("/common/{dictCode}/item")
    @ApiOperation(value = "根据业务字典编码获取公共字典项", position = 29, notes = "根据业务字典编码获取公共字典项", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysDictItemVO>> getCommonByDictCode(@ApiParam(name = "字典编码", value = "传入String格式", required = true) @PathVariable("dictCode") String dictCode) {
        // This route differs from the one above only in calling getCommonByDictCode. It is mapped
        // under /common, so its path cannot collide with /{dictCode}/item.
        List<SysDictItemEntity> itemList = dictItemService.getCommonByDictCode(dictCode);
        List<SysDictItemVO> itemVOList = convertToVo(itemList);
        return success(itemVOList);
    }

    @SysLog(value = "新增", type = 1)
    @PostMapping
    @RequiresPermissions("sys:dict-item:add")
    @ApiOperation(value = "新增", position = 40, notes = "新增业务字典项", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<String> add(@ApiParam(name = "业务字典项对象", value = "传入JSON格式", required = true) @RequestBody SysDictItemDTO dictItemDTO) {
        // Insert-group validation comes first, so the entity is built only after the DTO passes
        // the checks that apply to creation.
        ValidatorUtils.validateEntity(dictItemDTO, Insert.class);
        SysDictItemEntity dictItemEntity = BeanConvertUtils.convert(dictItemDTO, SysDictItemEntity.class);
        dictItemService.add(dictItemEntity);
        // The returned id is read from the entity after add, so it reflects whatever the service
        // set on that object.
        return success(dictItemEntity.getId());
    }

    @PostMapping("/update")
    @SysLog(value = "更新", type = 3)
    @RequiresPermissions("sys:dict-item:update")
    @ApiOperation(value = "更新", position = 50, notes = "修改业务字典项", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> update(@ApiParam(name = "业务字典项对象", value = "传入JSON格式", required = true) @RequestBody SysDictItemDTO dictItemDTO) {
        // Update-group validation lets update-only constraints apply to the same DTO type used for
        // creation.
        ValidatorUtils.validateEntity(dictItemDTO, Update.class);
        SysDictItemEntity dictItemEntity = BeanConvertUtils.convert(dictItemDTO, SysDictItemEntity.class);
        dictItemService.update(dictItemEntity);
        return success();
    }

    @PostMapping("/status/update/{id}")
    @RequiresPermissions("sys:dict-item:change")
    @ApiOperation(value = "更新状态", position = 60, notes = "更新业务字典项状态", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> changeStatusById(@ApiParam(name = "业务字典项id", value = "传入String格式", required = true) @PathVariable("id") String idStr) {
        // The path segment may yield several ids through convert. Each id gets its own
        // changeStatusById call, and the new status is decided entirely by the service.
        List<String> ids = convert(idStr);
        for (String id : ids) {
            dictItemService.changeStatusById(id);
        }
        return success();
    }

    @SysLog(value = "删除", type = 2)
    @PostMapping("/delete/{id}")
    @RequiresPermissions("sys:dict-item:delete")
    @ApiOperation(value = "删除", position = 70, notes = "删除业务字典项", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> deleteById(@ApiParam(name = "业务字典项id", value = "传入String格式", required = true) @PathVariable("id") String idStr) {
        // The ids are deleted one service call at a time in list order. A failure stops the loop,
        // and the earlier deletions have already been issued.
        List<String> ids = convert(idStr);
        for (String id : ids) {
            dictItemService.deleteById(id);
        }
        return success();
    }

    @PostMapping("/repeat")
    @ApiOperation(value = "查重", position = 80, notes = "查重", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Boolean> repeat(@ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody SysDictItemDTO itemDTO) {
        // This validation runs with no group, unlike add and update. The whole DTO is then
        // converted so checkRepeat can compare any of the entity's fields.
        ValidatorUtils.validateEntity(itemDTO);
        SysDictItemEntity itemEntity = BeanConvertUtils.convert(itemDTO, SysDictItemEntity.class);
        boolean repeat = dictItemService.checkRepeat(itemEntity);
        return success(repeat);
    }

    /**
     * 转成响应类
     * @param itemEntityList 实体列表
     * @return 转成vo后的列表
     */
    private List<SysDictItemVO> convertToVo(List<SysDictItemEntity> itemEntityList) {
        // A fresh list is built in input order with one VO per entity, so an empty input gives an
        // empty list. A null input throws NullPointerException in the loop below.
        List<SysDictItemVO> itemVOList = Lists.newArrayList();
        for (SysDictItemEntity itemEntity : itemEntityList) {
            SysDictItemVO itemVO = BeanConvertUtils.convert(itemEntity, SysDictItemVO.class);
            itemVOList.add(itemVO);
        }
        return itemVOList;
    }
}
