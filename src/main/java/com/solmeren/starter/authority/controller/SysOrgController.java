/*
 * Serves the organization endpoints under /sys/org. It builds full and searched org trees, lazily
 * loads child nodes, pages and looks up records, creates, updates and deletes orgs, checks for
 * duplicates, assigns menu permissions to an org, builds per-user "my org" trees and
 * re-initializes derived columns in batches. Each method hands data access to the injected
 * services and converts entities to view objects with BeanConvertUtils. A parent id of "0" marks a
 * top-level org throughout. Tree endpoints collect their root VOs first, then pass the flat VO
 * list to ITreeService.transToTree and return those same root objects. The controller keeps no
 * state of its own beyond the injected services. Spring registers it unless the property
 * gc.starter.component.SysOrgController is set to a value other than "SysOrgController".
 */
package com.solmeren.starter.authority.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.menu.vo.SysMenuVO;
import com.solmeren.starter.common.module.org.dto.SysOrgDTO;
import com.solmeren.starter.common.module.org.dto.SysOrgMenuDTO;
import com.solmeren.starter.common.module.org.dto.SysOrgRepeatDTO;
import com.solmeren.starter.common.module.org.dto.SysOrgSearchDTO;
import com.solmeren.starter.common.module.org.dto.SysOrgTreeDTO;
import com.solmeren.starter.common.module.org.dto.SysOrgTreeSearchDTO;
import com.solmeren.starter.common.module.org.vo.SysOrgTreeVO;
import com.solmeren.starter.common.module.org.vo.SysOrgVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.service.ISysMenuService;
import com.solmeren.starter.core.service.ISysOrgMenuService;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysUserOrgService;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 机构管理API
 */
@RestController
@RequestMapping("/sys/org")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysOrgController", havingValue = "SysOrgController", matchIfMissing = true)
@Api(tags = "组织机构")
@ApiSort(50)
public class SysOrgController extends SuperController {

    /**
     * Used only to report cyclic parent chains found while walking ancestors in the search
     * branches.
     */
    private static final Logger log = LoggerFactory.getLogger(SysOrgController.class);

    /**
     * Main source of org records for every endpoint, including the user-scoped lazy tree queries.
     */
    @Resource
    private ISysOrgService orgService;

    /**
     * Links a flat VO list into a tree; its return value is never used here.
     */
    @Resource
    private ITreeService treeService;

    /**
     * Reads and writes the org-to-menu permission links.
     */
    @Resource
    private ISysOrgMenuService orgMenuService;

    /**
     * Resolves which org ids belong to a user.
     */
    @Resource
    private ISysUserOrgService userOrgService;

    /**
     * Used only to validate permission changes before org menus are saved.
     */
    @Resource
    private ISysMenuService menuService;


    /**
     * 加载机构
     */
    @GetMapping("/tree")
    @ApiOperation(value = "机构管理-加载全部机构", position = 10, notes = "加载全部机构", produces = "application/json")
    public R<List<SysOrgTreeVO>> getOrgTree(SysOrgTreeSearchDTO searchDTO) {
        // A null, empty or whitespace-only key counts as no search and returns the whole tree.
        if (StringUtils.isBlank(searchDTO.getSearchKey())) {
            // 无搜索条件时的逻辑
            List<SysOrgTreeVO> voList = Lists.newArrayList();
            List<SysOrgTreeVO> rootVoList = Lists.newArrayList();
            // Every org is loaded in one call, so the size of the tree bounds memory and response
            // size.
            List<SysOrgEntity> list = orgService.getOrgTree();
            for (SysOrgEntity sysOrgEntity : list) {
                SysOrgTreeVO orgVO = BeanConvertUtils.convert(sysOrgEntity, SysOrgTreeVO.class);
                voList.add(orgVO);
                // Roots are picked by parent id before linking. An org whose parent id is not "0"
                // reaches the response only by being attached under another node.
                if ("0".equals(orgVO.getParentId())) {
                    rootVoList.add(orgVO);
                }
            }
            // The result is discarded, so the returned roots carry children only through changes
            // transToTree makes to the shared VO objects.
            treeService.transToTree(voList);
            return R.success(rootVoList);
        } else {
            // 有搜索条件时的逻辑
            List<SysOrgEntity> list = orgService.getOrgTree();
            List<SysOrgEntity> searchList = Lists.newArrayList();
            for (SysOrgEntity org : list) {
                // The match is a case-sensitive substring test on the name alone, done in memory
                // over the full org list.
                if (org.getName().contains(searchDTO.getSearchKey())) {
                    searchList.add(org);
                }
            }
            // With no match, the method returns at once without building a map or walking
            // ancestors.
            if (searchList.size() == 0) {
                // 未查询到匹配的机构
                return R.success(Lists.newArrayList());
            }
            Map<String, SysOrgEntity> entityMap = Maps.newHashMap();
            List<SysOrgTreeVO> voList = Lists.newArrayList();
            List<SysOrgTreeVO> rootList = Lists.newArrayList();

            // Indexing every org by id lets each ancestor step be a single map lookup on parentId.
            list.forEach(org -> entityMap.put(org.getId(), org));

            // 用于处理 机构环形数据（脏数据） 由于机构树的查询逻辑，采用连续向上查的方式，已处理的机构没必要再次添加到构建树型结构
            Set<String> idList = Sets.newHashSet();

            // For each match, the code walks upward to the highest ancestor present in entityMap
            // and adds each node it visits to voList. The last node visited becomes a root. For
            // example, match C has parent B, B has parent A, and A has parent "0", which is not in
            // the map: the walk visits C, B, A and adds A to rootList.
            outer:
            for (SysOrgEntity entity : searchList) {
                SysOrgEntity parent = entity;
                // Cycle detection is cleared for each match. Repeats across different walks are
                // handled by voList.contains, not by this set.
                idList.clear();
                SysOrgTreeVO vo;
                do {
                    // 发现环形结构，则优化处理
                    if (idList.contains(parent.getId())) {
                        log.error("发现环形机构数据:{}", parent.getName());
                        continue outer;
                    }
                    idList.add(parent.getId());
                    // A fresh VO is built on every visit, so both contains checks deduplicate only
                    // as far as SysOrgTreeVO.equals treats separate copies as equal.
                    vo = BeanConvertUtils.convert(parent, SysOrgTreeVO.class);
                    // Copies hasChildren onto isParent, which the no-search branch does not set
                    // explicitly.
                    vo.setIsParent(parent.getHasChildren());
                    if (!voList.contains(vo)) {
                        voList.add(vo);
                    }
                    // The walk stops when the parent id has no entry, such as "0" or an id missing
                    // from the loaded list.
                    parent = entityMap.get(parent.getParentId());
                } while (parent != null);
                // Here vo is the topmost ancestor reached, and it is a root even if its own parent
                // id is not "0".
                if (!rootList.contains(vo)) {
                    rootList.add(vo);
                }
            }
            treeService.transToTree(voList);
            return R.success(rootList);
        }
    }

    /**
     * 根据机构名称模糊搜索机构树（分页）
     */
    @GetMapping("/searchTree")
    @ApiOperation(value = "根据机构名称模糊搜索机构树（分页）", position = 10, notes = "根据机构名称模糊搜索机构树（分页）", produces = "application/json")
    public R<List<SysOrgTreeVO>> searchTree(SearchDTO searchDTO) {
        // Unlike getOrgTree, a blank key is rejected instead of returning the whole tree.
        if (StringUtils.isBlank(searchDTO.getSearchKey())) {
            // 无搜索条件时的逻辑
            return R.error("搜索条件不能为空");
        } else {
            // 有搜索条件时的逻辑
            List<SysOrgEntity> searchList = orgService.fuzzySearch(searchDTO);
            Set<String> orgIdSet = Sets.newHashSet();
            for (SysOrgEntity sysOrgEntity : searchList) {
                // The ids value is split on dots and every segment is collected. For example,
                // "1.5.9" adds 1, 5 and 9, so each match brings its whole ancestor chain into the
                // single IN query.
                String[] orgIdArr = sysOrgEntity.getIds().split("\\.");
                for (String orgId : orgIdArr) {
                    orgIdSet.add(orgId);
                }
            }

            List<SysOrgTreeVO> rootVoList = Lists.newArrayList();

            // When no ids were collected, the query is skipped and an empty list is returned.
            if(orgIdSet.size() > 0) {
                LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
                queryWrapper.in(SysOrgEntity::getId, orgIdSet);
                List<SysOrgEntity> list = orgService.list(queryWrapper);
                List<SysOrgTreeVO> voList = Lists.newArrayList();
                Map<String, SysOrgTreeVO> orgMap = Maps.newHashMap();

                for (SysOrgEntity org : list) {
                    SysOrgTreeVO vo = BeanConvertUtils.convert(org, SysOrgTreeVO.class);
                    // Only orgs with parent "0" are returned as roots. Other loaded orgs appear
                    // only if transToTree attaches them beneath one.
                    if ("0".equals(org.getParentId())) {
                        rootVoList.add(vo);
                    }
                    orgMap.put(vo.getId(), vo);
                    voList.add(vo);
                }
                treeService.transToTree(voList);
            }

            return R.success(rootVoList);
        }
    }

    /**
     * 获取直接子机构
     */
    @GetMapping("/directChildren/{parentId}")
    @ApiOperation(value = "机构管理-获取直接子机构", position = 20, notes = "获取直接子机构，用于懒加载", produces = "application/json")
    public R<List<SysOrgVO>> getDirectChildren(@PathVariable("parentId") String parentId, SearchDTO searchDTO) {
        // Rejects a null, empty or whitespace-only parent id before any query runs.
        if (StringUtils.isBlank(parentId)) {
            return R.error("机构id不能为空");
        }
        // The searchDTO is passed through, so any filter it carries is applied by the service.
        List<SysOrgEntity> list = orgService.getDirectChildren(parentId, searchDTO);
        List<SysOrgVO> voList = new ArrayList<>();
        String parentName = "";
        // Parent "0" has no record of its own, so its children get an empty parent name, as do
        // children of a parent that getById cannot find.
        if (!Objects.equals(parentId, "0")) {
            SysOrgEntity parent = orgService.getById(parentId);
            parentName = parent == null ? "" : parent.getName();
        }
        for (SysOrgEntity sysOrgEntity : list) {
            SysOrgVO orgVO = BeanConvertUtils.convert(sysOrgEntity, SysOrgVO.class);
            // All children share one parent, so a single lookup serves every row.
            orgVO.setParentName(parentName);
            voList.add(orgVO);
        }
        return success(voList);
    }

    /**
     * 分页查询
     */
    @GetMapping("/pageList")
    @ApiOperation(value = "机构管理-分页查询", position = 30, notes = "分页查询机构列表", produces = "application/json")
    @ApiImplicitParams(value = {
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
    })
    public R<PageVO<SysOrgVO>> getPageList(@ApiParam(name = "查询", value = "传入查询条件", required = true) SysOrgSearchDTO searchDTO) {
        PageVO<SysOrgEntity> page = orgService.getPage(searchDTO);
        // Entities are converted page by page, and the callback fills parentName for each row.
        PageVO<SysOrgVO> pageVo = BeanConvertUtils.convertPage(page, SysOrgVO.class, (source, target) -> {
            if (Objects.equals(((SysOrgEntity) source).getParentId(), "0")) {
                target.setParentName("");
            } else {
                // Each row that is not top-level costs one extra getById call, so a page of n rows
                // can issue up to n further queries.
                target.setParentName(orgService.getById(((SysOrgEntity) source).getParentId()).getName());
            }
        });
        return success(pageVo);
    }


    /**
     * 根据用户id获取业务机构id列表
     */
    @GetMapping("/list/belong/{userId}")
    @ApiOperation(value = "根据用户id获取业务机构id列表", position = 40, notes = "根据用户id获取业务机构列表", produces = "application/json")
    public R<List<String>> getBelongOrgIdList(@PathVariable("userId") String userId) {
        // Passes the fixed second argument "1" to the service together with the user id.
        List<String> orgIdList = userOrgService.getByUserId(userId, "1");
        return R.success(orgIdList);
    }


    /**
     * 详情
     */
    @GetMapping("/{id}")
    @ApiOperation(value = "详情", position = 50, notes = "查询详情", produces = "application/json")
    public R<SysOrgVO> getById(@ApiParam(name = "查询", value = "传入查询的业务ID", required = true) @PathVariable("id") String id) {
        // "0" is answered with a synthetic VO holding an empty name and no database call, so
        // clients can display the top level like an ordinary org.
        if (Objects.equals(id, "0")) {
            SysOrgVO orgVO = new SysOrgVO();
            orgVO.setId(id);
            orgVO.setName("");
            return success(orgVO);
        }
        SysOrgEntity org = orgService.getById(id);
        if (org == null) {
            // An unknown id raises GlobalException rather than returning an empty body.
            throw new GlobalException("机构不存在");
        }
        SysOrgVO orgVO = BeanConvertUtils.convert(org, SysOrgVO.class);
        // If the parent record is missing, parentName keeps whatever value the conversion gave it.
        if (!Objects.equals(org.getParentId(), "0")) {
            SysOrgEntity parentOrg = orgService.getById(org.getParentId());
            if (parentOrg != null) {
                orgVO.setParentName(parentOrg.getName());
            }
        } else {
            orgVO.setParentName("");
        }
        return success(orgVO);
    }

    /**
     * 根据ID集合获取机构信息
     */
    @PostMapping("/list/byId")
    @ApiOperation(value = "根据ID集合获取机构信息", position = 60, notes = "查询详情", produces = "application/json")
    public R<List<SysOrgEntity>> getByIdList(@RequestBody List<String> idList) {
        // A null or empty list returns an empty result without querying.
        if (CollectionUtils.isEmpty(idList)) {
            return success(Lists.newArrayList());
        }
        // Entities are returned as stored, not converted to VOs as in the other endpoints.
        List<SysOrgEntity> list = orgService.getByIdList(idList);
        return success(list);
    }

    /**
     * 新增
     */
    @RequiresPermissions(value = {"sys:org:add", "sys:myorg:add"}, logical = Logical.OR)
    @SysLog(value = "新增", type = 1)
    @PostMapping
    @ApiOperation(value = "新增", position = 70, notes = "新增", produces = "application/json")
    public R<String> add(@ApiParam(name = "新增对象", value = "传入Json对象", required = true) @RequestBody SysOrgDTO orgDTO) {
        // Uses the Insert validation group, so only constraints tagged for creation apply.
        ValidatorUtils.validateEntity(orgDTO, Insert.class);
        SysOrgEntity entity = BeanConvertUtils.convert(orgDTO, SysOrgEntity.class);
        // A blank fullName defaults to name, so the stored record always has a fullName when name
        // is set.
        if (StringUtils.isBlank(entity.getFullName())) {
            entity.setFullName(entity.getName());
        }
        orgService.add(entity);
        // The id is read after orgService.add, so it reflects any id assigned during the insert.
        return success(entity.getId());
    }

    /**
     * 更新
     */
    @RequiresPermissions(value = {"sys:org:update", "sys:myorg:update"}, logical = Logical.OR)
    @SysLog(value = "更新", type = 3)
    @PostMapping("/update")
    @ApiOperation(value = "更新", position = 80, notes = "更新", produces = "application/json")
    public R<Void> update(@ApiParam(name = "更新对象", value = "传入Json对象", required = true) @RequestBody SysOrgDTO orgDTO) {
        ValidatorUtils.validateEntity(orgDTO, Update.class);
        // Only the case where an org names itself as parent is rejected here.
        if (orgDTO.getId().equals(orgDTO.getParentId())) {
            throw new GlobalException("不允许选择自己为父机构");
        }
        SysOrgEntity entity = BeanConvertUtils.convert(orgDTO, SysOrgEntity.class);
        // Applies the same fullName default as add, so an update sending a blank fullName
        // overwrites it with the name.
        if (StringUtils.isBlank(entity.getFullName())) {
            entity.setFullName(entity.getName());
        }
        orgService.update(entity);
        return success();
    }

    /**
     * 删除
     */
    @RequiresPermissions(value = {"sys:org:delete", "sys:myorg:delete"}, logical = Logical.OR)
    @SysLog(value = "删除", type = 2)
    @PostMapping("/delete/{id}")
    @ApiOperation(value = "删除", position = 90, notes = "删除", produces = "application/json")
    public R<Void> deleteById(@ApiParam(name = "业务ID", value = "多个之间使用-分隔", required = true) @PathVariable("id") String id) {
        // The raw path value goes to the service unchanged.
        orgService.deleteById(id);
        return success();
    }

    /**
     * 判重，若存在其他相同字段-返回True
     */
    @PostMapping("/repeat")
    @SysLog(value = "判重", type = 11)
    @ApiOperation(value = "判重", position = 100, notes = "判重", produces = "application/json")
    public R<Boolean> repeat(@ApiParam(name = "判重", value = "传入判重的字段以及值", required = true) @RequestBody SysOrgRepeatDTO repeatDTO) {
        // A blank value is reported as not duplicated, without calling the service.
        if (StringUtils.isBlank(repeatDTO.getValue())) {
            return success(false);
        }
        // The id, name and value from the request are forwarded unchanged to the global duplicate
        // check.
        boolean repeat = orgService.repeatGlobal(repeatDTO.getId(), repeatDTO.getName(), repeatDTO.getValue());
        return success(repeat);
    }

    /**
     * 判重，若存在其他相同字段-返回True
     */
    @PostMapping("/repeat/name")
    @SysLog(value = "判重", type = 11)
    @ApiOperation(value = "判重", position = 100, notes = "判重", produces = "application/json")
    public R<Boolean> repeatName(@ApiParam(name = "判重", value = "传入判重的字段以及值", required = true) @RequestBody SysOrgDTO orgDTO) {
        // Unlike repeat, a blank name is an error rather than a false result.
        if (StringUtils.isBlank(orgDTO.getName())) {
            throw new GlobalException("机构名称不能为空");
        }
        SysOrgEntity orgEntity = BeanConvertUtils.convert(orgDTO, SysOrgEntity.class);
        boolean repeat = orgService.repeatName(orgEntity);
        return success(repeat);
    }

    /**
     * 更新机构权限
     */
    @RequiresPermissions("sys:org:menu:add")
    @SysLog(value = "更新机构权限", type = 3)
    @PostMapping("/menu")
    @ApiOperation(value = "更新机构权限", position = 110, notes = "更新机构权限", produces = "application/json")
    public R<Void> updateOrgMenu(@RequestBody SysOrgMenuDTO orgMenuDTO) {
        // Validates with the Update group before anything is read or written.
        ValidatorUtils.validateEntity(orgMenuDTO, Update.class);
        // 机构原有权限
        Set<String> oldOrgMenu = orgMenuService.getOrgMenu(orgMenuDTO.getOrgId());
        // 新权限中id为负数的菜单
        Set<String> newOrgMenu = orgMenuDTO.getMenuIdList().stream().filter(id -> Long.parseLong(id) < 0).collect(Collectors.toSet());
        // Validation runs before addOrUpdate, so an exception here leaves the org's menus
        // unchanged.
        menuService.validatePermissions(oldOrgMenu, newOrgMenu, "");
        // The full list, including the negative ids, is saved.
        orgMenuService.addOrUpdate(orgMenuDTO.getOrgId(), orgMenuDTO.getMenuIdList());
        return success();
    }

    /**
     * 获取机构权限
     */
    @GetMapping("/menu/{orgId}")
    @ApiOperation(value = "获取机构权限", position = 120, notes = "获取机构权限", produces = "application/json")
    public R<Set<String>> getOrgMenu(@PathVariable("orgId") String orgId) {
        Set<String> menuIdSet = orgMenuService.getOrgMenu(orgId);
        return success(menuIdSet);
    }

    /**
     * 获取机构权限树
     */
    @GetMapping("/menu/tree/{orgId}")
    @ApiOperation(value = "获取机构权限树", position = 130, notes = "获取机构权限树", produces = "application/json")
    public R<List<SysMenuVO>> getOrgMenuTree(@PathVariable("orgId") String orgId) {
        List<SysMenuEntity> menuList = orgMenuService.getOrgMenuTree(orgId);
        List<SysMenuVO> voList = Lists.newArrayList();
        List<SysMenuVO> rootList = Lists.newArrayList();
        Map<String, SysMenuVO> menuMap = Maps.newHashMap();
        // The first pass indexes every VO by id, so the second pass can find parents no matter how
        // menuList is ordered.
        for (SysMenuEntity menu : menuList) {
            SysMenuVO vo = BeanConvertUtils.convert(menu, SysMenuVO.class);
            voList.add(vo);
            menuMap.put(vo.getId(), vo);
        }
        for (SysMenuVO vo : voList) {
            SysMenuVO pMenu = menuMap.get(vo.getParentId());
            // A menu whose parent is not in this org's set becomes a root, so a granted child
            // without its parent still appears at the top level.
            if (pMenu == null) {
                rootList.add(vo);
                continue;
            }
            List<SysMenuVO> pMenuChildren = pMenu.getChildren();
            if (pMenuChildren == null) {
                // The children list is created on first use. Siblings keep the order they have in
                // menuList.
                pMenuChildren = Lists.newArrayList();
                pMenu.setChildren(pMenuChildren);
            }
            pMenuChildren.add(vo);
        }
        return success(rootList);
    }

    /**
     * 加载机构
     */
    @GetMapping("/myOrg/tree")
    @ApiOperation(value = "我的机构-机构树", position = 140, notes = "我的机构树", produces = "application/json")
    public R<List<SysOrgTreeVO>> myOrgTree(@ModelAttribute SysOrgTreeSearchDTO searchDTO) {
        // Limits the tree to orgs the current user can see. Roots come from getLazyTreeRoot rather
        // than parent "0", so a user whose orgs start below the top level still gets roots.
        if (StringUtils.isBlank(searchDTO.getSearchKey())) {
            // 无搜索条件时的逻辑
            CurrentUserBase user = UserUtils.getCurrentUser();
            List<SysOrgEntity> orgList = orgService.getByUserId(user.getId());
            List<SysOrgTreeVO> voList = Lists.newArrayList();
            List<SysOrgEntity> rootOrgList = orgService.getLazyTreeRoot(user.getId());
            Set<String> idSet = rootOrgList.stream().map(SysOrgEntity::getId).collect(Collectors.toSet());
            List<SysOrgTreeVO> rootVoList = Lists.newArrayList();
            for (SysOrgEntity sysOrgEntity : orgList) {
                SysOrgTreeVO orgVO = BeanConvertUtils.convert(sysOrgEntity, SysOrgTreeVO.class);
                voList.add(orgVO);
                // An org is a root only if its id is among the lazy-tree roots, and it is matched
                // by id against the user's org list.
                if (idSet.contains(sysOrgEntity.getId())) {
                    rootVoList.add(orgVO);
                }
            }
            treeService.transToTree(voList);
            return success(rootVoList);
        } else {
            CurrentUserBase user = UserUtils.getCurrentUser();
            // The search branch runs the same ancestor walk as getOrgTree but only over the user's
            // orgs. The walk therefore stops at the first ancestor outside that list, and that
            // node becomes a root.
            List<SysOrgEntity> list = orgService.getByUserId(user.getId());
            List<SysOrgEntity> searchList = Lists.newArrayList();
            for (SysOrgEntity org : list) {
                if (org.getName().contains(searchDTO.getSearchKey())) {
                    searchList.add(org);
                }
            }
            if (searchList.size() == 0) {
                // 根据数据权限，未查询到匹配的机构
                return R.success(Lists.newArrayList());
            }
            Map<String, SysOrgEntity> entityMap = Maps.newHashMap();
            List<SysOrgTreeVO> voList = Lists.newArrayList();
            List<SysOrgTreeVO> rootList = Lists.newArrayList();

            // Only the user's orgs are indexed, which is what cuts each upward walk short at the
            // edge of the user's scope.
            list.forEach(org -> entityMap.put(org.getId(), org));

            // 用于处理 机构环形数据（脏数据） 由于机构树的查询逻辑，采用连续向上查的方式，已处理的机构没必要再次添加到构建树型结构
            Set<String> idList = Sets.newHashSet();

            outer:
            for (SysOrgEntity entity : searchList) {
                SysOrgEntity parent = entity;
                idList.clear();
                SysOrgTreeVO vo;
                do {
                    // 发现环形结构，则优化处理
                    if (idList.contains(parent.getId())) {
                        log.error("发现环形机构数据:{}", parent.getName());
                        continue outer;
                    }
                    idList.add(parent.getId());
                    vo = BeanConvertUtils.convert(parent, SysOrgTreeVO.class);
                    vo.setIsParent(parent.getHasChildren());
                    if (!voList.contains(vo)) {
                        voList.add(vo);
                    }
                    parent = entityMap.get(parent.getParentId());
                } while (parent != null);
                // Roots here can be any of the user's orgs whose parent is outside the user's
                // scope, not only orgs with parent "0".
                if (!rootList.contains(vo)) {
                    rootList.add(vo);
                }
            }
            treeService.transToTree(voList);
            return R.success(rootList);
        }
    }

    /**
     * 获取机构树根节点
     */
    @GetMapping("/myOrg/root")
    @ApiOperation(value = "我的机构-根节点", position = 150, notes = "我的机构树根节点", produces = "application/json")
    public R<List<SysOrgVO>> lazyOrgTreeRoot(@ModelAttribute SysOrgTreeDTO orgTreeDTO) {
        CurrentUserBase user = UserUtils.getCurrentUser();
        // Roots are computed per current user. The bound request object is not consulted.
        List<SysOrgEntity> orgList = orgService.getLazyTreeRoot(user.getId());
        List<SysOrgVO> voList = Lists.newArrayList();
        for (SysOrgEntity org : orgList) {
            SysOrgVO vo = BeanConvertUtils.convert(org, SysOrgVO.class);
            voList.add(vo);
        }
        return success(voList);
    }

    /**
     * 获取机构树子节点
     */
    @GetMapping("/myOrg/directChildren/{parentId}")
    @ApiOperation(value = "我的机构-子节点", position = 160, notes = "我的机构树子节点", produces = "application/json")
    public R<List<SysOrgVO>> lazyOrgTreeNode(@PathVariable("parentId") String parentId) {
        CurrentUserBase user = UserUtils.getCurrentUser();
        // Children are filtered by both the current user and the parent, so a parent the user can
        // reach may still return no children.
        List<SysOrgEntity> orgList = orgService.getLazyTreeNode(user.getId(), parentId);
        List<SysOrgVO> voList = Lists.newArrayList();
        for (SysOrgEntity org : orgList) {
            SysOrgVO vo = BeanConvertUtils.convert(org, SysOrgVO.class);
            voList.add(vo);
        }
        return success(voList);
    }

    /**
     * 初始化机构表数据,如ids、names、codes、has_children
     */
    @RequiresPermissions(value = {"sys:org:update", "sys:myorg:update"}, logical = Logical.OR)
    @GetMapping("/init")
    @ApiOperation(value = "初始化机构表数据", position = 150, notes = "初始化机构表数据,如ids、names、codes、has_children", produces = "application/json")
    public void init() {
        // The org count is read once at the start, so rows added during the run can shift which
        // rows each batch covers.
        int count = orgService.count();
        int size = 1000;
        // Integer division plus the inclusive loop gives one extra batch. For 2500 rows, pages is
        // 2 and the offsets are 0, 1000 and 2000. For 2000 rows, the offset-2000 batch comes back
        // empty.
        int pages = count / size;
        for (int i = 0; i <= pages; i++) {
            LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
            // 分批查询
            int start = i * size;
            // Ordering by id keeps the offsets stable between batches. The limit clause is
            // appended as raw text in offset,count form.
            queryWrapper.orderByAsc(SysOrgEntity::getId).last(String.format("limit %s,%s", start, size));
            List<SysOrgEntity> list = orgService.list(queryWrapper);
            for (SysOrgEntity orgEntity : list) {
                // Each org is initialized on its own, so a failure partway through leaves earlier
                // rows already updated.
                orgService.initData(orgEntity);
            }
        }
    }
}
