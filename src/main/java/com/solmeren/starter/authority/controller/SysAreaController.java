/*
 * Serves the area tree over REST under /sys/area: paged and child listings, single-area detail,
 * create, update and delete guarded by Shiro permissions, duplicate checks, a fuzzy search and a
 * batch rebuild of derived columns. Entities come from ISysAreaService and are copied into
 * SysAreaVO by BeanConvertUtils. A parent id of "0" marks a top-level area, and the ids and names
 * columns hold dot-separated paths. The tree endpoints collect root VOs first, then pass the flat
 * VO list to ITreeService.transToTree. The roots are the same instances that were passed in, so
 * any children that call attaches to them appear in the response.
 */
package com.solmeren.starter.authority.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysAreaEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.area.dto.SysAreaDTO;
import com.solmeren.starter.common.module.area.vo.SysAreaVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.service.ISysAreaService;
import com.solmeren.starter.core.service.ITreeService;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 业务层–区域树管理/控制层
 */
@RestController
@RequestMapping("/sys/area")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysAreaController", havingValue = "SysAreaController", matchIfMissing = true)
@Api(tags = "区域管理")
@ApiSort(11)
public class SysAreaController extends SuperController {
    private static final Logger log = LoggerFactory.getLogger(SysAreaController.class);
    @Autowired
    private ISysAreaService sysAreaService;
    @Resource
    private ITreeService treeService;

    @GetMapping("/")
    @ApiOperation(value = "列表", position = 10, notes = "分页查询列表", produces = "application/json")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "查询条件", paramType = "query", dataType = "string")
    })
    public R<PageVO<SysAreaVO>> getPage(@ApiParam(name = "查询", value = "传入查询的业务条件", required = true) SearchDTO searchDTO) {
        // The service builds the page from searchDTO. Each record is then converted, and the
        // callback fills parentName.
        PageVO<SysAreaEntity> page = sysAreaService.getPage(searchDTO);
        PageVO<SysAreaVO> pageVO = BeanConvertUtils.convertPage(page, SysAreaVO.class,
                (source,target)->{
                    // The second-to-last segment of the names path is the parent, so "A.B.C" gives
                    // parentName "B". A top-level area has a single segment, which leaves
                    // parentName unset. A null names value throws a NullPointerException here.
                    String parentNames=((SysAreaEntity)source).getNames();
                    String[] names=parentNames.split("\\.");
                    // 倒数第二段为父级名称
                    if(names.length>1) target.setParentName(names[names.length-2]);
                }
        );
        return success(pageVO);
    }

    @GetMapping({"/tree/code", "/tree/code/", "/tree/code/{code}"})
    public R<List<SysAreaVO>> getTree(@PathVariable(value = "code", required = false) String code) {
        // With a blank code the list is taken as the whole forest, roots included. With a code,
        // the area itself is added separately below, so the list is treated as its descendants
        // only.
        List<SysAreaEntity> list = sysAreaService.getChildren(code);
        List<SysAreaVO> voList = Lists.newArrayList();
        List<SysAreaVO> rootList = Lists.newArrayList();

        // A blank code covers both code-less mappings, including the trailing-slash form
        // "/tree/code/".
        if(StringUtils.isBlank(code)){
            for (SysAreaEntity entity: list) {
                SysAreaVO vo = BeanConvertUtils.convert(entity, SysAreaVO.class);
                if(Objects.equals(entity.getParentId(), "0")){
                    rootList.add(vo);
                }
                voList.add(vo);
            }
        }else{
            // The lookup runs after getChildren. An unknown code raises GlobalException instead of
            // returning an empty tree.
            SysAreaEntity areaEntity = sysAreaService.getEntityByField(SysAreaEntity::getCode, code);
            if(areaEntity == null){
                throw new GlobalException("区域不存在");
            }
            // The requested area becomes the only root, so the response is its subtree rather than
            // the full forest.
            SysAreaVO rootVO = BeanConvertUtils.convert(areaEntity, SysAreaVO.class);
            rootList.add(rootVO);
            voList.add(rootVO);
            for (SysAreaEntity entity: list) {
                SysAreaVO vo = BeanConvertUtils.convert(entity, SysAreaVO.class);
                voList.add(vo);
            }
        }
        // rootList holds the same VO instances that are passed here, so any links made on them are
        // returned without a second pass.
        treeService.transToTree(voList);
        return R.success(rootList);
    }

    @ApiOperation(value = "详情", position = 20, notes = "详情", produces = "application/json")
    @GetMapping("/{id}")
    public R<SysAreaVO> getById(@ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // Id "0" is the virtual top-level parent. It gets a placeholder with an empty name and no
        // database query, so a root area's parent can still be displayed.
        if(Objects.equals(id,"0")){
            SysAreaVO areaVO = new SysAreaVO();
            areaVO.setId(id);
            areaVO.setName("");
            return success(areaVO);
        }
        SysAreaEntity areaEntity = sysAreaService.getById(id);
        if(areaEntity == null){
            throw new GlobalException("区域不存在");
        }
        SysAreaVO areaVO=BeanConvertUtils.convert(areaEntity,SysAreaVO.class);
        // The parent name needs a second query. A missing parent leaves parentName null instead of
        // failing the request.
        if(!Objects.equals(areaVO.getParentId(), "0")){
            SysAreaEntity parentArea=sysAreaService.getById(areaVO.getParentId());
            if(parentArea!=null) areaVO.setParentName(parentArea.getName());
        }
        return success(areaVO);
    }

    @ApiOperation(value = "查询子区域", position = 20, notes = "子区域列表", produces = "application/json")
    @GetMapping("/directChildren/{id}")
    public R<List<SysAreaVO>> getDirectChildren(@ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id,SearchDTO searchDTO){
        // The service filters the direct children with searchDTO. parentName is derived from the
        // names path, the same way getPage does it.
        List<SysAreaEntity> directChildList=sysAreaService.getDirectChildren(id,searchDTO);
        List<SysAreaVO> voList  = BeanConvertUtils.convert(directChildList,SysAreaVO.class,(source,target)->{
            String parentNames=((SysAreaEntity)source).getNames();
            String[] names=parentNames.split("\\.");
            // 倒数第二段为父级名称
            if(names.length>1) target.setParentName(names[names.length-2]);
        });
        return success(voList);
    }

    @PostMapping
    @RequiresPermissions("sys:area:add")
    @ApiOperation(value = "新增", position = 30, notes = "新增", produces = "application/json")
    public R<String> add(@ApiParam(name = "新增JSON对象", value = "传入json格式", required = true) @RequestBody SysAreaDTO sysAreaDTO) {
        // The Insert group selects which constraints apply. A failure is expected to throw before
        // anything is saved.
        ValidatorUtils.validateEntity(sysAreaDTO, Insert.class);
        SysAreaEntity sysAreaEntity = BeanConvertUtils.convert(sysAreaDTO, SysAreaEntity.class);
        sysAreaService.add(sysAreaEntity);
        // The id is read from the entity after add, so it reflects whatever id the service set
        // during the save.
        return success(sysAreaEntity.getId());
    }

    @PostMapping("/update")
    @RequiresPermissions("sys:area:update")
    @ApiOperation(value = "修改", position = 40, notes = "修改", produces = "application/json")
    public R<Void> update(@ApiParam(name = "JSON对象", value = "传入json格式", required = true) @RequestBody SysAreaDTO sysAreaDTO) {
        // The Update group applies its own constraints. The whole DTO is copied into the entity
        // handed to the service.
        ValidatorUtils.validateEntity(sysAreaDTO, Update.class);
        SysAreaEntity sysAreaEntity = BeanConvertUtils.convert(sysAreaDTO, SysAreaEntity.class);
        sysAreaService.update(sysAreaEntity);
        return success();
    }

    @PostMapping("/delete/{id}")
    @RequiresPermissions("sys:area:delete")
    @SysLog(value = "删除", type = 2)
    @ApiOperation(value = "删除", position = 50, notes = "删除", produces = "application/json")
    public R<Void> deleteById(@ApiParam(name = "ID", value = "传入String格式", required = true) @PathVariable("id") String id) {
        // Only the id is passed on. Whether descendants are also removed is decided inside the
        // service's deleteById.
        sysAreaService.deleteById(id);
        return success();
    }

    @PostMapping("/repeat/name")
    @ApiOperation(value = "名称查重", position = 90, notes = "根据名称查重", produces = "application/json")
    public R<Boolean> repeatByName(@ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody SysAreaDTO areaDTO){
        // A blank name is rejected with an exception. The full DTO is then converted, so any id or
        // other field it carries reaches the check together with the name.
        if(StringUtils.isBlank(areaDTO.getName())){
            throw new GlobalException("请输入区域名称");
        }
        SysAreaEntity entity = BeanConvertUtils.convert(areaDTO,SysAreaEntity.class);
        boolean repeat=sysAreaService.checkNameRepeat(entity);
        return success(repeat);

    }

    @PostMapping("/repeat/code")
    @ApiOperation(value = "编码查重", position = 80, notes = "根据编码查重", produces = "application/json")
    public R<Boolean> repeatByCode(@ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody SysAreaDTO areaDTO){
        // A blank code is rejected in the same way as the name check. The boolean answer comes
        // from checkCodeRepeat.
        if(StringUtils.isBlank(areaDTO.getCode())){
            throw new GlobalException("请输入区域编码");
        }
        SysAreaEntity entity = BeanConvertUtils.convert(areaDTO,SysAreaEntity.class);
        boolean repeat=sysAreaService.checkCodeRepeat(entity);
        return success(repeat);
    }

    @PostMapping("/repeat/bizCode")
    @ApiOperation(value = "业务编码查重", position = 80, notes = "根据业务编码查重", produces = "application/json")
    public R<Boolean> repeatBybizCode(@ApiParam(name = "查重", value = "传入JSON对象", required = true) @RequestBody SysAreaDTO areaDTO){
        // A blank business code is rejected before checkBizCodeRepeat is called.
        if(StringUtils.isBlank(areaDTO.getBizCode())){
            throw new GlobalException("请输入业务编码");
        }
        SysAreaEntity entity = BeanConvertUtils.convert(areaDTO,SysAreaEntity.class);
        boolean repeat=sysAreaService.checkBizCodeRepeat(entity);
        return success(repeat);
    }
    
    @GetMapping("/searchTree")
    @ApiOperation(value = "根据区域名称模糊搜索区域树（分页）", position = 10, notes = "根据区域名称模糊搜索区域树（分页）", produces = "application/json")
    public R<List<SysAreaVO>> searchTree(SearchDTO searchDTO) {
        // A blank key returns an error result instead of throwing, unlike the other endpoints, so
        // the client gets R.error rather than a GlobalException.
        if (StringUtils.isBlank(searchDTO.getSearchKey())) {
            return R.error("搜索条件不能为空");
        }
        List<SysAreaEntity> searchList = sysAreaService.fuzzySearch(searchDTO);
        Set<String> idSet = Sets.newHashSet();
        for (SysAreaEntity areaEntity : searchList) {
            // Every segment of a match's ids path is collected, so each match keeps its full chain
            // of ancestors up to the root. For example, "1.5.9" and "1.5.12" give the set
            // {1,5,9,12}. Shared ancestors collapse in the set.
            String[] idArr = areaEntity.getIds().split("\\.");
            for (String id : idArr) {
                idSet.add(id);
            }
        }
        List<SysAreaVO> rootVoList = Lists.newArrayList();
        // When nothing matched, the IN query is skipped and an empty list is returned.
        if (idSet.size() > 0) {
            LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.in(SysAreaEntity::getId, idSet);
            List<SysAreaEntity> list = sysAreaService.list(queryWrapper);
            List<SysAreaVO> voList = Lists.newArrayList();
            Map<String ,SysAreaVO> orgMap = Maps.newHashMap();
            for (SysAreaEntity area: list) {
                SysAreaVO vo = BeanConvertUtils.convert(area, SysAreaVO.class);
                // Only areas whose parent is "0" start a branch. The fetched ancestors link the
                // matches beneath these roots.
                if("0".equals(area.getParentId())){
                    rootVoList.add(vo);
                }
                orgMap.put(vo.getId(), vo);
                voList.add(vo);
            }
            treeService.transToTree(voList);
        }
        return R.success(rootVoList);
    }

    @RequiresPermissions("sys:area:update")
    @GetMapping("/init")
    @ApiOperation(value = "初始化区域表数据", position = 150, notes = "初始化区域表数据,如ids、names、codes、biz_codes、has_children", produces = "application/json")
    public void init(){
        // The rows are processed in pages of 1000, ordered by id. Because the loop runs while i <=
        // count/size, a partial last page is included. For example, a count of 2500 gives offsets
        // 0, 1000 and 2000. A count of exactly 2000 also queries offset 2000, which returns no
        // rows.
        int count= sysAreaService.count();
        int size=1000; // 每页个数
        int num= count/size;
        for (int i=0;i<=num;i++){
            LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
            int start= i* size;
            // last appends a raw "limit offset,size" clause. Ordering by id keeps the pages stable
            // while the rows are rewritten.
            queryWrapper.orderByAsc(SysAreaEntity::getId).last(String.format("limit %s,%s",start,size));
            List<SysAreaEntity> list = sysAreaService.list(queryWrapper);
            for (SysAreaEntity entity: list) {
                // Each entity is handed to initData, which rebuilds the derived columns listed in
                // the endpoint notes.
                sysAreaService.initData(entity);
            }
        }

    }
}
