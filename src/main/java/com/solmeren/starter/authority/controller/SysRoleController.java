/*
 * Serves the /sys/role HTTP endpoints for listing, viewing, creating, updating and deleting roles,
 * and for linking roles to users and menus. Read endpoints load role entities from the role
 * service and fill in organization and module names from lookup maps built per request. Every
 * write endpoint first runs a weight check: the caller's own weight, or their highest role weight
 * in the role's module, must be strictly greater than the target's, or a GlobalException stops the
 * request before anything is written. Changes to role-user links are worked out as set differences
 * between the stored ids and the requested ids, and additions and removals are checked separately.
 */
package com.solmeren.starter.authority.controller;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.entity.SysModuleEntity;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.entity.SysUserRoleEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.role.dto.SysRoleAuthMenuByOtherDTO;
import com.solmeren.starter.common.module.role.dto.SysRoleAuthMenuDTO;
import com.solmeren.starter.common.module.role.dto.SysRoleAuthUserDTO;
import com.solmeren.starter.common.module.role.dto.SysRoleDTO;
import com.solmeren.starter.common.module.role.vo.SysRoleVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.dto.SysUserRoleDTO;
import com.solmeren.starter.core.dto.TenantSearchDTO;
import com.solmeren.starter.core.service.ISysMenuService;
import com.solmeren.starter.core.service.ISysModuleService;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.core.service.ISysUserService;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The bean is registered when the property gc.starter.component.SysRoleController is absent or
 * equals "SysRoleController"; any other value leaves these endpoints out.
 */
@RestController
@RequestMapping("/sys/role")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysRoleController", havingValue = "SysRoleController", matchIfMissing = true)
@Api(tags = {"角色"})
@ApiSort(70)
public class SysRoleController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(SysRoleController.class);

    @Resource
    private ISysUserService userService;

    @Resource
    private ISysRoleService roleService;

    @Resource
    private ISysUserRoleService userRoleService;

    @Resource
    private ISysOrgService orgService;

    @Resource
    private ISysMenuService menuService;

    // Used only to list every module for the module-code-to-name lookups in getPage and
    // entityListTransformVoList.
    @Resource
    private ISysModuleService moduleService;

    /**
     * 分页查询
     * @param searchDTO
     * @return
     */
    @GetMapping
    @ApiOperation(value = "分页查询", position = 10, notes = "分页查询角色列表", produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "查询条件", paramType = "query", dataType = "string"),
            @ApiImplicitParam(name = "moduleCode", value = "模块编码", paramType = "query", dataType = "string")
    })
    public R<PageVO<SysRoleVO>> getPage(@ApiParam(name = "查询", value = "传入查询的角色条件", required = true) @ModelAttribute TenantSearchDTO searchDTO) {
        // Loads one page of role entities; org and module names are added afterwards on the
        // converted view objects.
        PageVO<SysRoleEntity> page = roleService.getPage(searchDTO);
        // Collects each distinct org id on the page so the organizations are fetched in one call
        // rather than once per row.
        List<String> orgIdList = page.getList().stream().map(SysRoleEntity::getOrgId).distinct().collect(Collectors.toList());
        // orgId 为 -1 的不参与组织查询
        orgIdList.remove("-1");
        // Because the ids are distinct, the single remove above drops every "-1", so that value
        // never reaches the organization lookup.
        List<SysOrgEntity> orgEntityList = orgService.getByIdList(orgIdList);
        Map<String, String> orgNameMap = Maps.newHashMap();
        for (SysOrgEntity org : orgEntityList) {
            orgNameMap.put(org.getId(), org.getName());
        }
        // All modules are loaded, not only those on the page, so module codes resolve from a
        // single query.
        List<SysModuleEntity> moduleList = moduleService.list();
        Map<String, String> moduleNameMap = Maps.newHashMap();
        for (SysModuleEntity module : moduleList) {
            moduleNameMap.put(module.getModuleCode(), module.getModuleName());
        }
        // Converts the page first, then fills names on the view objects; a row whose org id or
        // module code is missing from its map gets a null name.
        PageVO<SysRoleVO> pageVo = BeanConvertUtils.convertPage(page, SysRoleVO.class);
        for (SysRoleVO role : pageVo.getList()) {
            if (StringUtils.isNotBlank(role.getOrgId())) {
                // orgId 为 -1 时不设置组织名称
                if (!Objects.equals(role.getOrgId(), "-1")) {
                    // Rows with a blank org id or with "-1" keep whatever org name the conversion
                    // gave them.
                    role.setOrgName(orgNameMap.get(role.getOrgId()));
                }
            }
            if (StringUtils.isNotBlank(role.getModuleCode())) {
                role.setModuleName(moduleNameMap.get(role.getModuleCode()));
            }
        }
        return success(pageVo);
    }

    /**
     * 查询用户所有角色集合
     * @param userId
     * @return
     */
    @GetMapping("/list/{userId}")
    @ApiOperation(value = "查询用户角色列表", position = 20, notes = "查询用户角色列表", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysRoleVO>> getListByUserId(@PathVariable("userId") String userId) {
        // The helper fills voList in place, adding one view object per entity in the same order.
        List<SysRoleEntity> entityList = roleService.getRoleList(userId);
        List<SysRoleVO> voList = Lists.newArrayList();
        entityListTransformVoList(entityList, voList);
        return R.success(voList);
    }

    /**
     * 查询所有业务角色集合
     * @return
     */
    @GetMapping("/business/list")
    @ApiOperation(value = "查询业务角色集合", position = 30, notes = "查询业务角色集合", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysRoleEntity>> businessList() {
        // Returns raw entities with no conversion and no org or module names, unlike the other
        // list endpoints.
        List<SysRoleEntity> list = roleService.getByType("2");
        return success(list);
    }

    /**
     * 查询
     * @param id
     * @return
     */
    @GetMapping("/{id}")
    @ApiOperation(value = "详情", position = 40, notes = "详情", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysRoleVO> getById(@ApiParam(name = "查询", value = "传入查询的角色ID", required = true) @PathVariable("id") String id) {
        SysRoleEntity entity = roleService.getById(id);
        // The entity is converted as returned, with no org or module name filled in.
        SysRoleVO roleVO = BeanConvertUtils.convert(entity, SysRoleVO.class);
        return success(roleVO);
    }

    /**
     * 查询某个角色的菜单
     * @param id
     * @return
     */
    @GetMapping("/menu/ids/{id}")
    @ApiOperation(value = "查询指定角色菜单ID集合", position = 50, notes = "查询", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Set<String>> getMenuIdsByRoleId(@ApiParam(name = "查询", value = "传入查询的角色ID", required = true) @PathVariable("id") String id) {
        Set<String> menuIdSet = roleService.getMenuIds(id);
        return success(menuIdSet);
    }

    /**
     * 新增
     * @param roleDTO
     * @return
     */
    @RequiresPermissions("sys:role:add")
    @SysLog(value = "新增", type = 1)
    @PostMapping
    @ApiOperation(value = "新增", position = 60, notes = "新增", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<String> add(@ApiParam(name = "新增对象", value = "传入Json对象", required = true) @RequestBody SysRoleDTO roleDTO) {
        // Bean validation with the Insert group runs before the weight check, so a malformed DTO
        // is rejected first.
        ValidatorUtils.validateEntity(roleDTO, Insert.class);
        Integer currentMaxWeight = roleService.getMaxWeight(UserUtils.getCurrentUserId(), roleDTO.getModuleCode());
        // The new role must weigh strictly less than the caller's highest role weight in that
        // module; with a maximum of 50, weight 50 is rejected and 49 is accepted.
        if (currentMaxWeight <= roleDTO.getWeight()) {
            throw new GlobalException("不允许添加超过自身角色权重的角色");
        }
        roleService.add(roleDTO);
        // Returns whatever id the DTO holds once add has run.
        return success(roleDTO.getId());
    }

    /**
     * 更新用户角色
     * @param userRoleDTO
     * @return
     */
    @RequiresPermissions("sys:role:auth")
    @PostMapping("/update/userRoleList")
    @ApiOperation(value = "更新用户角色", position = 70, notes = "更新用户角色", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> updateUserRole(@RequestBody SysUserRoleDTO userRoleDTO) {
        String userId = userRoleDTO.getUserId();
        // 判断用户id是否为空
        if (StringUtils.isBlank(userId)) {
            // A blank user id is answered with an error result rather than an exception.
            return R.error("用户id不能为空");
        }
        // 权重校验
        Integer updateUserWeight = userService.getById(userId).getWeight();
        // Compares the stored weights of the two users; the caller must weigh strictly more than
        // the user being changed, so equal weights are rejected.
        Integer currentWeight = userService.getById(UserUtils.getCurrentUserId()).getWeight();
        // 检查用户设置的角色权重是否符合要求
        if (currentWeight <= updateUserWeight) {
            throw new GlobalException("不允许为权重大于自身的用户设置角色");
        }
        // Despite its name, codeIdMap maps each role id to that role's module code, covering every
        // role.
        List<SysRoleEntity> roleList = roleService.list();
        Map<String, String> codeIdMap = Maps.newHashMap();
        for (SysRoleEntity role : roleList) {
            codeIdMap.put(role.getId(), role.getModuleCode());
        }
        Map<String, List<String>> moduleRoleMap = Maps.newHashMap();
        // Groups the requested role ids by module; for example r1 and r2 in module A and r3 in
        // module B give {A:[r1,r2], B:[r3]}. An unknown id, or one whose role has a blank module,
        // aborts before any change is written.
        for (String id : userRoleDTO.getRoleIdList()) {
            String moduleCode = codeIdMap.get(id);
            if (StringUtils.isBlank(moduleCode)) {
                throw new GlobalException(String.format("角色: %s 未找到所属模块", id));
            }
            List<String> list = moduleRoleMap.get(moduleCode);
            if (list == null) {
                list = Lists.newArrayList(id);
            } else {
                list.add(id);
            }
            moduleRoleMap.put(moduleCode, list);
        }
        // 角色权重校验(按模块区分权重)
        for (Map.Entry<String, List<String>> entry : moduleRoleMap.entrySet()) {
            if (StringUtils.isBlank(entry.getKey())) {
                continue;
            }
            // Loads the user's stored roles in this module; additions are the requested ids that
            // are not already stored.
            List<String> oldRoleIdList = userRoleService.getRoleIdList(userRoleDTO.getUserId(), entry.getKey());
            Set<String> addRoleIdSet = Sets.difference(Sets.newHashSet(entry.getValue()), Sets.newHashSet(oldRoleIdList));
            // Any role returned for the additions counts as over the caller's limit and aborts the
            // whole update.
            List<SysRoleEntity> outWeightList = roleService.validationWeight(Lists.newArrayList(addRoleIdSet), entry.getKey());
            String outRoleNames = "";
            if (!outWeightList.isEmpty()) {
                // At most five role names are shown, followed by "..." when more were found.
                if (outWeightList.size() > 5) {
                    outRoleNames = outWeightList.stream().limit(5).map(SysRoleEntity::getName).collect(Collectors.joining(",")) + "...";
                } else {
                    outRoleNames = outWeightList.stream().map(SysRoleEntity::getName).collect(Collectors.joining(","));
                }
                throw new GlobalException("不允许设置大于自身最大权重的角色:[" + outRoleNames + "]");
            }
            // Removals are the stored ids that were not requested; they are checked against the
            // caller's limit in the same way, so a higher-weighted role cannot be dropped by
            // leaving it out.
            Set<String> removeRoleList = Sets.difference(Sets.newHashSet(oldRoleIdList), Sets.newHashSet(entry.getValue()));
            // 当前前端传入角色删除部分校验(为了防止删除关联角色中大于自身角色的角色)
            outWeightList = roleService.validationWeight(Lists.newArrayList(removeRoleList), entry.getKey());
            if (!outWeightList.isEmpty()) {
                if (outWeightList.size() > 5) {
                    outRoleNames = outWeightList.stream().limit(5).map(SysRoleEntity::getName).collect(Collectors.joining(",")) + "...";
                } else {
                    outRoleNames = outWeightList.stream().map(SysRoleEntity::getName).collect(Collectors.joining(","));
                }
                throw new GlobalException("不允许移除大于自身最大权重的角色:[" + outRoleNames + "]");
            }
        }
        // Reached only after every module passes both checks, so a rejection leaves all of the
        // user's links unchanged.
        userRoleService.update(userRoleDTO);
        return success();
    }


    /**
     * 通过其他用户进行授权
     * @param roleAuthMenuByOtherDTO
     * @return
     */
    @RequiresPermissions("sys:role:auth:other")
    @PostMapping("/auth/menu/other")
    @ApiOperation(value = "参考用户授权", position = 80, notes = "参考指定用户用户授权", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> authMenuByOtherUser(@RequestBody SysRoleAuthMenuByOtherDTO roleAuthMenuByOtherDTO) {
        // 查询当前用户和参考用户的权重
        Integer currentUserWeight = userService.getById(UserUtils.getCurrentUserId()).getWeight();
        // The reference user must weigh strictly less than the caller; equal weights are rejected.
        Integer otherUserWeight = userService.getById(roleAuthMenuByOtherDTO.getOtherUserId()).getWeight();
        // 参考用户的权重不能大于等于当前用户
        if (currentUserWeight <= otherUserWeight) {
            throw new GlobalException("不允许从权重超过自身的用户进行参考授权操作");
        }
        // 对即将要授权的用户进行权重校验
        List<SysUserEntity> userList = userService.validationWeight(roleAuthMenuByOtherDTO.getUserIdList());
        if (!userList.isEmpty()) {
            throw new GlobalException("不允许为权重超过自身的用户设置角色");
        }
        // The reference user's role ids are read before any target links are deleted.
        List<String> roleIdList = userRoleService.getRoleIdList(roleAuthMenuByOtherDTO.getOtherUserId(), "");
        // All existing links of the target users are removed first, so each update below starts
        // from an empty set and ends with exactly the copied role ids.
        userRoleService.deleteByUserIds(roleAuthMenuByOtherDTO.getUserIdList());
        for (String userId : roleAuthMenuByOtherDTO.getUserIdList()) {
            SysUserRoleDTO dto = new SysUserRoleDTO();
            dto.setUserId(userId);
            dto.setRoleIdList(roleIdList);
            userRoleService.update(dto);
        }
        return success();
    }

    /**
     * 给角色分配菜单
     * @param roleAuthMenuDTO
     * @return
     */
    @RequiresPermissions("sys:role:auth:menu")
    @SysLog(value = "授权菜单", type = 14)
    @PostMapping("/auth/menu")
    @ApiOperation(value = "授权菜单", position = 90, notes = "新增", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> authMenu(@ApiParam(name = "授权菜单", value = "传入Json对象", required = true) @RequestBody SysRoleAuthMenuDTO roleAuthMenuDTO) {
        // The module code comes from the stored role, not from the request, so the weight and menu
        // checks use the role's own module.
        SysRoleEntity authRole = roleService.getById(roleAuthMenuDTO.getId());
        String moduleCode = authRole.getModuleCode();
        // 检查需要授权的角色权重是否超过当前用户的最大权重
        Integer currentMaxWeight = roleService.getMaxWeight(UserUtils.getCurrentUserId(), moduleCode);
        // The role being changed must weigh strictly less than the caller's highest role weight in
        // its module.
        if (currentMaxWeight <= authRole.getWeight()) {
            throw new GlobalException("不允许为超过自身角色权重的角色授权菜单");
        }
        // 需要校验一下移除的和选中的菜单有无权限
        // 角色当前已有的菜单
        Set<String> oldMenuIds = roleService.getMenuIds(roleAuthMenuDTO.getId());
        // 校验原有菜单与新选菜单之间的变动是否有超出自身权限的菜单
        menuService.validatePermissions(oldMenuIds, Sets.newHashSet(roleAuthMenuDTO.getMenuIdList()), moduleCode);
        // Runs only once validatePermissions has returned without throwing for the change between
        // the old and the new menu sets.
        roleService.authMenu(roleAuthMenuDTO.getId(), roleAuthMenuDTO.getMenuIdList());
        return success();
    }

    /**
     * 更新
     * @param roleDTO
     * @return
     */
    @RequiresPermissions("sys:role:update")
    @SysLog(value = "更新", type = 3)
    @PostMapping("/update")
    @ApiOperation(value = "更新", position = 100, notes = "更新", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> update(@ApiParam(name = "更新对象", value = "传入Json对象", required = true) @RequestBody SysRoleDTO roleDTO) {
        // The stored role supplies both the module for the weight lookup and the current weight.
        SysRoleEntity updateRole = roleService.getById(roleDTO.getId());
        // 检查该用户在角色所属模块的最大权重
        Integer currentMaxWeight = roleService.getMaxWeight(UserUtils.getCurrentUserId(), updateRole.getModuleCode());
        // 检查需要修改的角色权重是否大于当前权重
        Integer updateRoleWeight = updateRole.getWeight();
        // Both the current and the new weight must stay below the caller's maximum; with a maximum
        // of 60, a role at 40 can move to 59 but not to 60.
        if (currentMaxWeight <= updateRoleWeight) {
            throw new GlobalException("不允许修改超过自身角色权重的角色");
        }
        if (currentMaxWeight <= roleDTO.getWeight()) {
            throw new GlobalException("不允许修改超过自身角色权重的权重");
        }
        // Group validation runs only after both weight checks have passed.
        ValidatorUtils.validateEntity(roleDTO, Update.class);
        roleService.update(roleDTO);
        return success();
    }

    /**
     * 设置角色和用户之间的关系
     * @param roleUserDTO
     */
    @RequiresPermissions("sys:role:user:auth")
    @PostMapping("/user/auth")
    @ApiOperation(value = "分配用户", position = 110, notes = "给角色分配用户", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> authUser(@RequestBody SysRoleAuthUserDTO roleUserDTO) {
        // 权重校验，需要判断当前用户的最大权重和添加角色的权重和用户的权重
        SysRoleEntity authRole = roleService.getById(roleUserDTO.getRoleId());
        // The caller's highest weight is taken in the module of the role being assigned.
        Integer currentMaxWeight = roleService.getMaxWeight(UserUtils.getCurrentUserId(), authRole.getModuleCode());
        Integer updateRoleWeight = authRole.getWeight();
        if (currentMaxWeight <= updateRoleWeight) {
            throw new GlobalException("不允许为权重超过自身角色权重的角色分配用户");
        }
        // 根据 roleId 获取旧的 userIdList
        Set<String> oldUserList = userService.getUserListByRoleId(roleUserDTO.getRoleId()).stream().map(SysUserEntity::getId).collect(Collectors.toSet());
        // 传入的 userIdList
        Set<String> newUserList = Sets.newHashSet(roleUserDTO.getUserIdList());
        // 获取要添加的 userIdLists
        Set<String> addUserList = Sets.difference(newUserList, oldUserList);
        // Only newly added users are checked; users already linked to the role are not checked
        // again.
        List<SysUserEntity> outWeightList = userService.validationWeight(Lists.newArrayList(addUserList));
        String outUserNames = "";
        // At most five usernames are listed, followed by "...".
        if (outWeightList != null && !outWeightList.isEmpty()) {
            if (outWeightList.size() > 5) {
                outUserNames = outWeightList.subList(0, 5).stream().map(SysUserEntity::getUsername).collect(Collectors.joining(",")) + "...";
            } else {
                outUserNames = outWeightList.stream().map(SysUserEntity::getUsername).collect(Collectors.joining(","));
            }
            throw new GlobalException("不允许为角色分配超过自身权重的用户:[" + outUserNames + "]");
        }
        // Users linked now but not requested will be unlinked; they must also weigh less than the
        // caller.
        Set<String> removeUserList = Sets.difference(oldUserList, newUserList);
        // 移除部分不能移除角色关联中权重大于当前用户的其他用户
        if (!removeUserList.isEmpty()) {
            List<SysUserEntity> removerOutWeightList = userService.validationWeight(Lists.newArrayList(removeUserList));
            if (!removerOutWeightList.isEmpty()) {
                if (removerOutWeightList.size() > 5) {
                    // The removal message lists at most five usernames, without a trailing "...".
                    outUserNames = removerOutWeightList.subList(0, 5).stream().map(SysUserEntity::getUsername).collect(Collectors.joining(","));
                } else {
                    outUserNames = removerOutWeightList.stream().map(SysUserEntity::getUsername).collect(Collectors.joining(","));
                }
                throw new GlobalException("不允许移除超过自身权重的用户:[" + outUserNames + "]");
            }
        }
        // Links are removed before new ones are saved; with an empty removal set the call is still
        // made.
        userRoleService.deleteByUserIdAndRoleId(Lists.newArrayList(removeUserList), roleUserDTO.getRoleId());
        // 追加新增
        List<String> userIdList = Lists.newArrayList(addUserList);
        // When nothing is added, the method returns here and no insert is attempted.
        if (userIdList.isEmpty()) {
            return R.success();
        }
        List<SysUserRoleEntity> list = new ArrayList<>(userIdList.size());
        // The role is loaded again so that each new link records the role's module code.
        SysRoleEntity role = roleService.getById(roleUserDTO.getRoleId());
        for (String userId : userIdList) {
            SysUserRoleEntity sysUserRoleEntity = new SysUserRoleEntity();
            sysUserRoleEntity.setUserId(userId);
            sysUserRoleEntity.setRoleId(roleUserDTO.getRoleId());
            // A blank org id in the request is stored as "-1", the same value the org-name lookups
            // in this controller leave out.
            if (StringUtils.isNotBlank(roleUserDTO.getOrgId())) {
                sysUserRoleEntity.setOrgId(roleUserDTO.getOrgId());
            } else {
                sysUserRoleEntity.setOrgId(-1+"");
            }
            sysUserRoleEntity.setModuleCode(role.getModuleCode());
            list.add(sysUserRoleEntity);
        }
        // All new links are saved in one batch call.
        userRoleService.saveBatch(list);
        return R.success();
    }

    /**
     * 删除
     * @param idStr
     * @return
     */
    @RequiresPermissions("sys:role:delete")
    @SysLog(value = "删除", type = 2)
    @PostMapping("/delete/{id}")
    @ApiOperation(value = "删除", position = 120, notes = "删除", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> deleteById(@ApiParam(name = "角色ID", value = "多个之间使用-分隔", required = true) @PathVariable("id") String idStr) {
        // 检查是否大于等于自身当前用户的角色权重
        List<String> idList = convert(idStr);
        // 检查大于等于自身角色权重的角色并抛出异常
        for (String roleId : idList) {
            // 先判断是否存在
            SysRoleEntity roleEntity = this.roleService.getById(roleId);
            // Ids that match no role skip the weight check but are still passed to deleteRoleIds
            // below.
            if (roleEntity == null) {
                continue;
            }
            // 检查权重
            Integer currentUserWeight = roleService.getMaxWeight(UserUtils.getCurrentUserId(), roleEntity.getModuleCode());
            Integer weight = roleEntity.getWeight();
            // A role whose weight equals the caller's maximum is also refused; one refused role
            // stops the whole batch before anything is deleted.
            if (weight >= currentUserWeight) {
                throw new GlobalException("不允许删除角色权重大于等于当前用户角色权重的角色！");
            }
        }
        // Deletion runs once, after every listed role has passed the check.
        roleService.deleteRoleIds(idList.toArray(new String[0]));
        return success();
    }

    /**
     * 查询用户在指定模块下的最大角色权重
     * @param userId
     * @param moduleCode
     * @return
     */
    @GetMapping("/weight/{userId}/{moduleCode}")
    @ApiOperation(value = "查询权重", position = 130, notes = "查询用户最大角色权重", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Integer> getMaxWeight(@PathVariable("userId") String userId, @PathVariable("moduleCode") String moduleCode) {
        // Only the user id is checked for blank; the module code is passed through as given.
        if (StringUtils.isBlank(userId)) {
            throw new GlobalException("用户id不能为空");
        }
        // The maximum comes straight from the service and is returned without any change.
        Integer maxWeight = roleService.getMaxWeight(userId, moduleCode);
        return R.success(maxWeight);
    }

    /**
     * 实体转换显示类
     * @param list
     * @param voList
     */
    private void entityListTransformVoList(List<SysRoleEntity> list, List<SysRoleVO> voList) {
        // Takes the org id of every role without removing duplicates before the organization
        // lookup.
        List<String> orgIdList = list.stream().map(item -> item.getOrgId()).collect(Collectors.toList());
        // orgId 为 -1 的不参与组织查询
        orgIdList.remove("-1");
        // Organizations are fetched in one call, and all modules are loaded, to build the
        // id-to-name and code-to-name maps.
        List<SysOrgEntity> orgEntityList = orgService.getByIdList(orgIdList);
        Map<String, String> orgNameMap = Maps.newHashMap();
        for (SysOrgEntity org : orgEntityList) {
            orgNameMap.put(org.getId(), org.getName());
        }
        List<SysModuleEntity> moduleList = moduleService.list();
        Map<String, String> moduleNameMap = Maps.newHashMap();
        for (SysModuleEntity module : moduleList) {
            moduleNameMap.put(module.getModuleCode(), module.getModuleName());
        }
        for (SysRoleEntity entity : list) {
            SysRoleVO vo = BeanConvertUtils.convert(entity, SysRoleVO.class);
            // Unlike getPage, the org name is looked up for every role; an org id that is not in
            // the map, such as "-1", yields null.
            vo.setOrgName(orgNameMap.get(vo.getOrgId()));
            vo.setModuleName(moduleNameMap.get(vo.getModuleCode()));
            voList.add(vo);
        }
    }

    // Returns the service's view objects as they are, with no org or module names added here.
    @PostMapping("/getByCodeList")
    public R<List<SysRoleVO>> getByCodeList(@RequestBody List<String> codeList) {
        return R.success(roleService.getByCodeList(codeList));
    }

    // Like getByCodeList, but selects roles by id; the service result is returned without
    // enrichment.
    @PostMapping("/getByIdList")
    public R<List<SysRoleVO>> getByIdList(@RequestBody List<String> idList) {
        return R.success(roleService.getByIdList(idList));
    }
}
