/*
 * Serves the category dictionary over HTTP: paged lists, single lookups, direct children, whole or
 * partial trees, create/update/delete, duplicate checks and a batch re-initialisation job. Every
 * read loads SysCategoryEntity rows through ISysCategoryService, copies them into SysCategoryVO
 * with BeanConvertUtils, and treats a parentId of "0" as marking a root node. The tree endpoints
 * put every VO, roots included, into one flat list and hand it to ITreeService.transToTree. They
 * then return only the root VOs and ignore that call's result, so they rely on the tree links
 * being set on those same VO instances. The bean is registered when the gc.starter.component
 * property is absent or equals the class name.
 */
package com.solmeren.starter.authority.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.solmeren.starter.common.annation.InjectAnonUser;
import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.RepeatDTO;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysCategoryEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.category.dto.SysCategoryDTO;
import com.solmeren.starter.common.module.category.dto.SysCategorySearchDTO;
import com.solmeren.starter.common.module.category.vo.SysCategoryVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.service.ISysCategoryService;
import com.solmeren.starter.core.service.ITreeService;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Async;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 分类字典 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/sys/category")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysCategoryController", havingValue = "SysCategoryController", matchIfMissing = true)
@Api(tags = "分类字典")
@ApiSort(value = 110)
public class SysCategoryController extends SuperController {
    private static final Logger log = LoggerFactory.getLogger(SysCategoryController.class);

    /**
     * Source of all entity data: paging, lookups by id or code, child queries, writes and
     * duplicate checks.
     */
    @Autowired
    private ISysCategoryService categoryService;

    /**
     * Links a flat list of VOs into nested parent/child form; every tree endpoint here depends on
     * it.
     */
    @Autowired
    private ITreeService treeService;

    /**
     * 查询分类字典列表
     *
     * @param searchDTO SysCategorySearchDTO
     * @return R<PageVO<SysCategoryVO>>
     */
    @GetMapping
    @ApiOperation(value = "分页查询", position = 10, notes = "分页查询分类字典列表,获取根列表", produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int")
    })
    public R<PageVO<SysCategoryVO>> getPage(@ApiParam(name = "查询", value = "传入查询的字典查询条件", required = true) SysCategorySearchDTO searchDTO) {
        // Only the entries on the requested page are loaded here; their descendants are fetched
        // separately below.
        PageVO<SysCategoryEntity> page = categoryService.getPage(searchDTO);
        // Copies the page metadata such as totals; the converted list is replaced at the end with
        // the root VOs.
        PageVO<SysCategoryVO> pageVo = BeanConvertUtils.convert(page, PageVO.class);
        // Collects each entity's ids value so that all descendants of the whole page can be
        // fetched in a single getChildren call.
        List<String> idsList = Lists.newArrayList();
        List<SysCategoryVO> rootVoList = Lists.newArrayList();
        // voList and rootVoList hold the same VO instances, so links that transToTree sets on
        // voList are visible through rootVoList.
        List<SysCategoryVO> voList = page.getList().stream().map(c -> {
            SysCategoryVO categoryVO = BeanConvertUtils.convert(c, SysCategoryVO.class);
            idsList.add(c.getIds());
            rootVoList.add(categoryVO);
            return categoryVO;
        }).collect(Collectors.toList());
        // 获取子节点
        List<SysCategoryEntity> children = categoryService.getChildren(idsList);
        // Descendants go into voList only, so they reach the response only as children nested
        // under a page entry.
        for (SysCategoryEntity child : children) {
            SysCategoryVO vo = BeanConvertUtils.convert(child, SysCategoryVO.class);
            voList.add(vo);
        }
        // The result is discarded; the nesting must already be set on the VOs in voList when this
        // returns.
        treeService.transToTree(voList);
        pageVo.setList(rootVoList);
        return success(pageVo);
    }


    @GetMapping(value = "/pageList")
    @ApiOperation(value = "分页查询", position = 10, notes = "分页查询分类字典列表,获取根列表", produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int")
    })
    public R<PageVO<SysCategoryVO>> getPageList(@ApiParam(name = "查询", value = "传入查询的字典查询条件", required = true) SysCategorySearchDTO searchDTO) {
        PageVO<SysCategoryEntity> page = categoryService.getPage(searchDTO);
        // Runs the callback once per entity; s is the source entity and t its already converted
        // VO, filled in with the parent name and child flag.
        PageVO<SysCategoryVO> pageVo = BeanConvertUtils.convertPage(page, SysCategoryVO.class, (s, t) -> {
            SysCategoryEntity categoryEntity = (SysCategoryEntity) s;
            SysCategoryVO categoryVO = t;
            // A root gets an empty parent name; for any other row this costs one extra getById,
            // and a missing parent yields null rather than "".
            if (Objects.equals(categoryEntity.getParentId(), "0")) {
                categoryVO.setParentName("");
            } else {
                SysCategoryEntity parent = categoryService.getById(categoryEntity.getParentId());
                categoryVO.setParentName(parent == null ? null : parent.getName());
            }
            // Turns the stored flag into a boolean; hasChildren must be non-null here because
            // equals is called on it.
            if (categoryEntity.getHasChildren().equals(GlobalConst.HasChildren.YES)) {
                categoryVO.setHasChildren(true);
            } else {
                categoryVO.setHasChildren(false);
            }
        });
        return success(pageVo);
    }


    /**
     * 获取分类字典详情
     *
     * @param id String
     * @return R<SysCategoryVO>
     */
    @GetMapping(value = "/{id}")
    @ApiOperation(value = "详情", position = 20, notes = "获取分类字典详情", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysCategoryVO> getById(@ApiParam(name = "分类字典ID", value = "String", required = true) @PathVariable("id") String id) {
        SysCategoryVO categoryVO;
        // "0" is the virtual root that every top-level node points at; a placeholder is returned
        // without a query, so the client can resolve a parent of "0".
        if (Objects.equals(id, "0")) {
            categoryVO = new SysCategoryVO();
            categoryVO.setId(id);
            categoryVO.setName("");
            return success(categoryVO);
        }

        SysCategoryEntity categoryEntity = categoryService.getById(id);

        // An unknown id is reported as a GlobalException rather than as an empty result.
        if (categoryEntity == null) {
            throw new GlobalException("字典不存在");
        }
        categoryVO = BeanConvertUtils.convert(categoryEntity, SysCategoryVO.class);

        // Unlike the list endpoints, parentName is left unset for roots and for rows whose parent
        // no longer exists.
        if (!"0".equals(categoryEntity.getParentId())) {
            SysCategoryEntity parentCategory = categoryService.getById(categoryEntity.getParentId());
            if (parentCategory != null) {
                categoryVO.setParentName(parentCategory.getName());
            }
        }
        return success(categoryVO);
    }


    @GetMapping(value = "/directChildren/{parentId}")
    @ApiOperation(value = "获取子节点", position = 12, notes = "获取子节点", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysCategoryVO>> directChildren(@PathVariable("parentId") String parentId, SearchDTO searchDTO) {
        // Returns only the next level under parentId, with searchDTO passed through as the filter;
        // the VOs are filled the same way as in getPageList.
        List<SysCategoryEntity> children = categoryService.getDirectChildren(parentId, searchDTO);
        List<SysCategoryVO> voList = Lists.newArrayList();
        for (SysCategoryEntity categoryEntity : children) {
            SysCategoryVO vo = BeanConvertUtils.convert(categoryEntity, SysCategoryVO.class);
            if (Objects.equals(categoryEntity.getParentId(), "0")) {
                vo.setParentName("");
            } else {
                SysCategoryEntity parent = categoryService.getById(categoryEntity.getParentId());
                vo.setParentName(parent == null ? null : parent.getName());
            }
            if (categoryEntity.getHasChildren().equals(GlobalConst.HasChildren.YES)) {
                vo.setHasChildren(true);
            } else {
                vo.setHasChildren(false);
            }
            voList.add(vo);
        }
        return R.success(voList);
    }


    /**
     * 获取字典树
     *
     * @return R<List<SysCategoryVO>>
     */
    @GetMapping(value = {"/tree", "/tree/{excludeCode}"})
    @ApiOperation(value = "字典树", position = 30, notes = "获取字典树，可排除指定字典编码指定的节点", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysCategoryVO>> categoryTree(@PathVariable(name = "excludeCode", required = false) String excludeCode) {
        // Loads the entire table in ascending orderNum, so the flat list handed to transToTree
        // follows that order.
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.orderByAsc(SysCategoryEntity::getOrderNum);
        List<SysCategoryEntity> list = categoryService.list(queryWrapper);
        List<SysCategoryVO> rootVoList = Lists.newArrayList();
        List<SysCategoryVO> voList = Lists.newArrayList();
        for (SysCategoryEntity categoryEntity : list) {
            // Only the node whose code matches is skipped. Its descendants still enter voList, but
            // their parent VO is missing and their parentId is not "0", so none of them appears in
            // the returned root list.
            if (StringUtils.isNotBlank(excludeCode) && excludeCode.equals(categoryEntity.getCode())) {
                continue;
            }
            SysCategoryVO vo = BeanConvertUtils.convert(categoryEntity, SysCategoryVO.class);
            // Roots are chosen by parentId "0"; every VO, roots included, still goes into voList
            // so children can be attached to it.
            if ("0".equals(vo.getParentId())) {
                rootVoList.add(vo);
            }
            voList.add(vo);
        }
        treeService.transToTree(voList);
        return success(rootVoList);
    }

    /**
     * 获取子字典树
     * @param code 字典编码
     * @return R<SysCategoryVO>
     */
    @GetMapping(value = {"/children/tree/{code}"})
    @ApiOperation(value = "获取指定编码字典树", position = 40, notes = "根据编码获取子字典", produces = MediaType.APPLICATION_JSON_VALUE)
    @InjectAnonUser
    public R<SysCategoryVO> childrenTree(@PathVariable("code") String code) {
        // Fetches the descendants of the node with this code; the node itself is looked up by code
        // on the next line.
        List<SysCategoryEntity> list = categoryService.getChildren(code);
        SysCategoryEntity category = categoryService.getEntityByFieldTenant(SysCategoryEntity::getCode, code);
        SysCategoryVO rootVo = BeanConvertUtils.convert(category, SysCategoryVO.class);
        List<SysCategoryVO> voList = list.stream().map(c -> {
            SysCategoryVO vo = BeanConvertUtils.convert(c, SysCategoryVO.class);
            if (c.getHasChildren().equals(GlobalConst.HasChildren.YES)) {
                vo.setHasChildren(true);
            } else {
                vo.setHasChildren(false);
            }
            return vo;
        }).collect(Collectors.toList());
        // 添加根节点
        voList.add(rootVo);
        treeService.transToTree(voList);
        return success(rootVo);
    }


    /**
     * 新增分类字典
     *
     * @param categoryDTO SysCategoryDTO
     * @return R<String>
     */
    @PostMapping
    @SysLog(value = "新增", type = 1)
    @RequiresPermissions("sys:category:add")
    @ApiOperation(value = "新增", position = 50, notes = "新增分类字典", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<String> add(@ApiParam(name = "分类字典对象", value = "传入json格式", required = true) @RequestBody SysCategoryDTO categoryDTO) {
        // Validates with the Insert group before conversion, so checks specific to creation run
        // here and not on update.
        ValidatorUtils.validateEntity(categoryDTO, Insert.class);
        SysCategoryEntity categoryEntity = BeanConvertUtils.convert(categoryDTO, SysCategoryEntity.class);
        categoryService.add(categoryEntity);
        // The id is read from the entity after add, which relies on the service writing the
        // generated id back into it.
        return success(categoryEntity.getId());
    }

    /**
     * 修改分类字典
     *
     * @param categoryDTO SysCategoryDTO
     * @return R<Void>
     */
    @SysLog(value = "修改", type = 3)
    @PostMapping(value = "/update")
    @RequiresPermissions("sys:category:update")
    @ApiOperation(value = "更新", position = 60, notes = "修改分类字典", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> update(@ApiParam(name = "分类字典对象", value = "传入json格式", required = true) @RequestBody SysCategoryDTO categoryDTO) {
        // The Update group applies the validation rules for modification, which can differ from
        // those used on insert.
        ValidatorUtils.validateEntity(categoryDTO, Update.class);
        SysCategoryEntity categoryEntity = BeanConvertUtils.convert(categoryDTO, SysCategoryEntity.class);
        categoryService.update(categoryEntity);
        return success();
    }

    /**
     * 删除分类字典
     *
     * @param idStr String
     * @return R<Void>
     */
    @SysLog(value = "删除", type = 2)
    @PostMapping(value = "/delete/{id}")
    @RequiresPermissions("sys:category:delete")
    @ApiOperation(value = "删除", position = 70, notes = "删除分类字典", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> deleteById(@ApiParam(name = "分类字典ID", value = "传入String格式", required = true) @PathVariable("id") String idStr) {
        // The path value is split by the inherited convert helper, so one request can carry
        // several ids; each is deleted with its own service call, in order.
        List<String> ids = convert(idStr);
        for (String id : ids) {
            categoryService.deleteById(id);
        }
        return success();
    }


    @PostMapping(value = "/repeat/code")
    @ApiOperation(value = "编码查重", position = 80, notes = "根据编码查重", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Boolean> repeatByCode(@ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody RepeatDTO repeatDTO) {
        // Checked with the default validation group; id, name and value are then passed unchanged
        // to the global duplicate check.
        ValidatorUtils.validateEntity(repeatDTO);
        boolean repeat = categoryService.repeatGlobal(repeatDTO.getId(), repeatDTO.getName(), repeatDTO.getValue());
        return success(repeat);
    }


    @PostMapping(value = "/repeat/name")
    @ApiOperation(value = "名称查重", position = 90, notes = "根据名称查重", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Boolean> repeatByName(@ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody SysCategoryDTO categoryDTO) {
        // No validation runs on this path; the DTO is converted as received and the entity is
        // passed to the name check.
        SysCategoryEntity categoryEntity = BeanConvertUtils.convert(categoryDTO, SysCategoryEntity.class);
        boolean repeat = categoryService.repeatName(categoryEntity);
        return success(repeat);
    }


    /**
     * With async support enabled, Spring runs this on a task executor, so the HTTP call returns
     * before the work finishes and the caller gets no result.
     */
    @Async
    @RequiresPermissions("sys:category:update")
    @GetMapping(value = "/initCategoryData")
    @ApiOperation(value = "初始分类字典表数据", position = 150, notes = "初始分类字典表数据,如ids、names、codes、has_children", produces = MediaType.APPLICATION_JSON_VALUE)
    public void initCategoryData() {
        int count = categoryService.count();
        // An empty table ends the job at once; otherwise rows are processed in pages of 1000.
        if (count <= 0) {
            return;
        }
        int size = 1000;
        // Integer division gives num full pages, and the loop runs num + 1 times to cover the
        // remainder. Example: with 2500 rows, num = 2 and the offsets are 0, 1000 and 2000, the
        // last page holding 500 rows. With exactly 2000 rows the page at offset 2000 is empty and
        // does nothing.
        int num = count / size;
        List<SysCategoryEntity> list;
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper;

        for (int i = 0; i <= num; i++) {
            queryWrapper = new LambdaQueryWrapper<>();
            int start = i * size;
            // Ordering by id keeps the page boundaries stable between queries; the limit clause is
            // appended as raw SQL in offset,count form.
            queryWrapper.orderByAsc(SysCategoryEntity::getId).last(String.format("limit %s,%s", start, size));
            list = categoryService.list(queryWrapper);
            for (SysCategoryEntity categoryEntity : list) {
                // Each row is re-derived on its own by the service, covering the ids, names, codes
                // and has_children fields named in the operation notes.
                categoryService.initCategoryData(categoryEntity);
            }
        }
    }


}
