/*
 * Serves the REST endpoints under /sys/user for paging, viewing, creating, updating and deleting
 * system users, plus duplicate checks, the caller's own profile and weight, and listing or
 * removing online login sessions. Most handlers fetch entities through userService and the related
 * role, post and org services, convert them to VO types with BeanConvertUtils and wrap the result
 * in R. Each write that targets other users applies one rule: the caller's weight, read fresh from
 * the database by the current user id, must be strictly greater than the target's. Both paged
 * queries finish in convertOrgName, and the online-session endpoints share the starterCache region
 * named after SysTokenCache.
 */
package com.solmeren.starter.authority.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.RepeatDTO;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysPostEntity;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysTokenCache;
import com.solmeren.starter.common.module.secure.service.IWeakPwdService;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.common.module.user.dto.SysUserInfoDTO;
import com.solmeren.starter.common.module.user.dto.SysUserSearchDTO;
import com.solmeren.starter.common.module.user.vo.SysCurrentUserVO;
import com.solmeren.starter.common.module.user.vo.SysUserExportTemplate;
import com.solmeren.starter.common.module.user.vo.SysUserVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.BrowserUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.dto.SysUserStatusDTO;
import com.solmeren.starter.core.service.ISysModuleService;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysPostService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysUserOrgService;
import com.solmeren.starter.core.service.ISysUserPostService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.Logical;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统用户
 */
@RestController
@RequestMapping("/sys/user")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysUserController", havingValue = "SysUserController", matchIfMissing = true)
@Api(tags = "用户")
@ApiSort(60)
public class SysUserController extends SuperController {

    private final static Logger log = LoggerFactory.getLogger(SysUserController.class);

    @Resource
    private ISysUserService userService;

    @Resource
    private ISysRoleService roleService;

    @Resource
    private ISysUserRoleService userRoleService;

    @Resource
    private ISysUserPostService userPostService;

    /**
     * Holds login tokens in the region keyed by SysTokenCache's simple class name. onlineUser
     * reads every entry there, and kickoutUser invalidates single entries by token id, so both
     * must use the same region name.
     */
    @Resource
    private IStarterCache starterCache;

    @Resource
    private IWeakPwdService weakPwdService;

    @Resource
    private ISysUserOrgService userOrgService;

    @Resource
    private ISysPostService postService;

    @Resource
    private ISysOrgService orgService;

    @Resource
    private ISysModuleService moduleService;

    /**
     * Read only by getCurrentUser, to supply the module code when the request leaves it blank.
     */
    @Resource
    private GlobalConfig globalConfig;

    @GetMapping
    @ApiOperation(value = "分页查询", position = 10, notes = "分页查询用户列表", produces = "application/json")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "查询条件，多个条件之间使用空格隔开", paramType = "query", dataType = "string"),
            @ApiImplicitParam(name = "orgId", value = "查询指定机构下的所有用户（包含子机构），可以为空(查询所有)", paramType = "query", dataType = "string"),
    })
    public R<PageVO<SysUserVO>> getPage(@ApiParam(name = "查询条件", required = true) SysUserSearchDTO sysUserSearchDto) {
        // 获取到当前登陆的用户看见的所有用户信息
        PageVO<SysUserEntity> page = userService.getUserListByOrgId(sysUserSearchDto);
        // The search itself is delegated to the service, and the handler only decorates the page.
        // convertOrgName adds organisation and gender names with one batched org lookup for the
        // whole page, not one lookup per row.
        PageVO<SysUserVO> pageVo = convertOrgName(page);
        return success(pageVo);
    }

    @GetMapping("/myOrg")
    @ApiOperation(value = "分页查询", position = 30, notes = "分页查询我的机构用户列表", produces = "application/json")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "查询条件，多个条件之间使用空格隔开", paramType = "query", dataType = "string"),
            @ApiImplicitParam(name = "orgId", value = "在我的机构中查询指定机构下的所有用户（不包含子机构），可以为空(查询所有)", paramType = "query", dataType = "string"),
    })
    public R<PageVO<SysUserVO>> getMyOrgUser(SysUserSearchDTO searchDTO) {
        // The two service calls give different scopes. A non-blank orgId, where whitespace counts
        // as blank under isBlank, pages users of that one organisation only. Otherwise every
        // organisation the service treats as the caller's is searched.
        PageVO<SysUserEntity> page;
        // 查询指定机构下的所有用户（不包含子机构等）
        if (StringUtils.isNotBlank(searchDTO.getOrgId())) {
            page = userService.getMyOrgUserPage(searchDTO);
        } else {
            // 查询我的所有机构用户
            page = userService.getAllMyOrgUserPage(searchDTO);
        }
        PageVO<SysUserVO> pageVo = convertOrgName(page);
        return success(pageVo);
    }


    @PostMapping("/list")
    @ApiOperation(value = "根据用户id列表获取用户信息", position = 40, notes = "根据用户id列表，查询用户信息列表", produces = "application/json")
    public R<List<SysUserVO>> getUserList(@RequestBody List<String> idList) {
        // A null or empty body returns success() with no list argument, so no user lookups are
        // made.
        if (idList == null || idList.size() == 0) {
            return success();
        }
        List<SysUserVO> voList = Lists.newArrayList();
        // Runs one getById per id, so the output keeps the request order and a repeated id yields
        // a repeated entry.
        for (String id : idList) {
            SysUserEntity userEntity = userService.getById(id);
            SysUserVO userVO = BeanConvertUtils.convert(userEntity, SysUserVO.class);
            voList.add(userVO);
        }
        return R.success(voList);
    }

    @GetMapping("/userList/{roleId}")
    @ApiOperation(value = "获取用户列表", position = 50, notes = "通过角色id获取用户列表", produces = "application/json")
    public R<List<SysUserVO>> getUserByRoleId(@PathVariable("roleId") String roleId) {
        List<SysUserEntity> list = userService.getUserListByRoleId(roleId);
        List<SysUserVO> voList = Lists.newArrayList();
        if (list != null && list.size() > 0) {
            list.forEach(user -> {
                SysUserVO vo = BeanConvertUtils.convert(user, SysUserVO.class);
                // The id is set explicitly after conversion, so each VO carries the entity's id
                // whatever the converter copies.
                vo.setId(user.getId());
                voList.add(vo);
            });
        }
        return R.success(voList);
    }

    @GetMapping("/current")
    @ApiOperation(value = "当前登录用户", position = 60, notes = "获取当前用户信息", produces = "application/json")
    public R<SysCurrentUserVO> getCurrentUser(SearchDTO searchDTO) {
        String moduleCode = searchDTO.getModuleCode();
        // With no logged-in user, the handler returns an error result before any role or user
        // lookup is made.
        CurrentUserBase currentUser = UserUtils.getCurrentUser(false);
        if(currentUser == null){
            return R.error("未获取到当前登录用户信息");
        }
        // Maps each module code to the caller's highest role weight in that module. The whole map
        // goes back as moduleMaxWeight, and one entry is picked out below as maxRoleWeight.
        Map<String, Integer> moduleMaxWeightMap = roleService.getAllMaxWeight(currentUser.getId());
        //  如果为空，则默认为当前应用编码
        if(StringUtils.isBlank(moduleCode)){
            // A request without moduleCode reads the map with the application's own configured
            // code. If the map has no entry for the chosen code, maxRoleWeight is null.
            moduleCode = globalConfig.getModule().getModuleCode();
        }
        Integer maxRoleWeight = moduleMaxWeightMap.get(moduleCode);
        SysUserEntity dbUser = userService.getById(currentUser.getId());
        SysCurrentUserVO currentUserVO = BeanConvertUtils.convert(dbUser, SysCurrentUserVO.class);
        // The password copied from the database row is cleared so the response body does not carry
        // it.
        currentUserVO.setPassword(null);
        currentUserVO.setMaxRoleWeight(maxRoleWeight);
        currentUserVO.setModuleMaxWeight(moduleMaxWeightMap);
        return success(currentUserVO);
    }

    @GetMapping("/{id}")
    @ApiOperation(value = "详情", position = 70, notes = "详情", produces = "application/json")
    public R<SysUserVO> getById(@ApiParam(name = "用户ID", value = "", required = true) @PathVariable("id") String id) {
        SysUserEntity user = userService.getById(id);
        if (user == null) {
            return R.error("用户不存在");
        }
        List<String> roleIdList = userRoleService.getRoleIdList(id, "");
        List<String> postIdList = userPostService.getPostIdList(id);
        // Role and post ids are loaded before conversion and attached afterwards. Belonging and
        // managed organisation ids come from the same userOrgService call, differing only in the
        // second argument.
        SysUserVO userVo = BeanConvertUtils.convert(user, SysUserVO.class);
        userVo.setRoleIdList(roleIdList);
        userVo.setPostIdList(postIdList);
        List<String> belongOrgIdList = userOrgService.getByUserId(user.getId(), "1");
        List<String> manageOrgIdList = userOrgService.getByUserId(user.getId(), "2");
        userVo.setBelongOrgIdList(belongOrgIdList);
        userVo.setManageOrgIdList(manageOrgIdList);
        return success(userVo);
    }

    @PostMapping
    @SysLog(value = "新增用户", type = 1)
    @RequiresPermissions(value = {"sys:user:add", "sys:org:user:add"}, logical = Logical.OR)
    @ApiOperation(value = "新增", position = 80, notes = "新增", produces = "application/json")
    public R<String> add(@ApiParam(name = "新增对象", value = "传入Json对象", required = true) @RequestBody SysUserDTO userDTO) {
        //  判断密码如果是弱密码，则直接返回
        if (weakPwdService.exist(userDTO.getPassword())) {
            throw new GlobalException("不允许进行弱密码设置");
        }
        //  空字符串转为null，以免校验过不去
        if (StringUtils.isBlank(userDTO.getPhone())) {
            userDTO.setPhone(null);
        }
        if (StringUtils.isBlank(userDTO.getEmail())) {
            userDTO.setEmail(null);
        }
        if (StringUtils.isBlank(userDTO.getCompanyId())) {
            userDTO.setCompanyId(null);
        }
        // Validation runs after the blank-to-null normalisation above. Blank strings would
        // otherwise reach the Insert-group checks.
        ValidatorUtils.validateEntity(userDTO, Insert.class);
        //校验 我的权重
        Integer maxWeight = userService.getById(UserUtils.getCurrentUserId()).getWeight();
        // The comparison is strict. If the caller has weight 50, a new user with weight 50 is
        // rejected and one with weight 49 is accepted.
        if (userDTO.getWeight() >= maxWeight) {
            throw new GlobalException("不允许添加大于等于自身权重的用户！");
        }
        userService.add(userDTO);
        // The returned id is read from userDTO after userService.add, so it is whatever id the DTO
        // holds once the service returns.
        SysUserVO userVo = BeanConvertUtils.convert(userDTO, SysUserVO.class);
        return success(userVo.getId());
    }

    @PostMapping("/update")
    @RequiresPermissions(value = {"sys:user:update", "sys:org:user:update"}, logical = Logical.OR)
    @SysLog(value = "更新用户信息", type = 3)
    @ApiOperation(value = "更新", position = 90, notes = "更新用户", produces = "application/json")
    public R<Void> update(@ApiParam(name = "更新用户对象", value = "传入json格式", required = true) @RequestBody SysUserDTO userDTO) {
        // Validation here comes before the weak-password check. add does the two steps in the
        // opposite order.
        ValidatorUtils.validateEntity(userDTO, Update.class);
        //  判断密码如果是弱密码，则直接返回
        if (weakPwdService.exist(userDTO.getPassword())) {
            throw new GlobalException("不允许进行弱密码设置");
        }
        SysUserEntity updateUser = userService.getById(userDTO.getId());
        Integer updateUserWeight = updateUser.getWeight();
        Integer myWeight = userService.getById(UserUtils.getCurrentUserId()).getWeight();

        // Both the stored weight and the requested weight must stay below the caller's. With my
        // weight 50, a target at 50 fails the first check, while a target at 40 sent with weight
        // 50 fails the second.
        if (myWeight <= updateUserWeight) {
            throw new GlobalException("不允许修改大于等于自身权重的用户！");
        }
        if (myWeight <= userDTO.getWeight()) {
            throw new GlobalException("不允许将用户权重设置为大于等于自身的权重！");
        }
        userService.update(userDTO);
        return success();
    }

    @PostMapping("/info/update")
    @SysLog(value = "更新个人信息", type = 3)
    @ApiOperation(value = "更新个人信息", position = 100, notes = "更新用户个人信息", produces = "application/json")
    public R<Void> updateUserInfo(@ApiParam(name = "更新用户个人信息", value = "传入json格式", required = true) @RequestBody SysUserInfoDTO userDTO) {
        // Conversion happens before the weak-password check. A rejected password throws before
        // updateInfo runs, so nothing is saved.
        SysUserEntity user = BeanConvertUtils.convert(userDTO, SysUserEntity.class);
        //  判断密码如果是弱密码，则直接返回
        if (weakPwdService.exist(userDTO.getPassword())) {
            throw new GlobalException("不允许进行弱密码设置");
        }
        userService.updateInfo(user);
        return success();
    }

    @PostMapping("/reset/password")
    @RequiresPermissions(value = {"sys:user:password", "sys:org:user:password"}, logical = Logical.OR)
    @ApiOperation(value = "重置密码", position = 110, notes = "重置密码", produces = "application/json")
    @SysLog(value = "重置密码", type = 3)
    public R<Boolean> resetPassword(@RequestBody List<String> userIdList) {
        // Every target is checked before any password is reset. One id at or above the caller's
        // weight aborts the whole batch with no password changed.
        Integer currentUserWeight = userService.getById(UserUtils.getCurrentUserId()).getWeight();
        for (String userId : userIdList) {
            Integer weight = userService.getById(userId).getWeight();
            if (weight >= currentUserWeight) {
                throw new GlobalException("不允许重置权重大于等于当前用户权重的用户密码！");
            }
        }
        userService.resetPassword(userIdList);

        if (userIdList.contains(UserUtils.getCurrentUserId())) {
            return success(true);
        }
        return success(false);
    }


    @PostMapping("/delete")
    @SysLog(value = "删除用户", type = 2)
    @RequiresPermissions(value = {"sys:user:delete", "sys:org:user:delete"}, logical = Logical.OR)
    @ApiOperation(value = "删除", position = 120, notes = "删除", produces = "application/json")
    public R<Void> deleteById(@RequestBody List<String> userIdList) {
        // As with password reset, all weights are checked first, so deletion is all or nothing
        // against the weight rule.
        Integer currentUserWeight = userService.getById(UserUtils.getCurrentUserId()).getWeight();
        for (String userId : userIdList) {
            Integer weight = userService.getById(userId).getWeight();
            if (weight >= currentUserWeight) {
                throw new GlobalException("不允许删除权重大于等于当前用户权重的用户！");
            }
        }
        userService.deleteUserIds(userIdList);
        return success();
    }

    @GetMapping("/export/template")
    @ApiOperation(value = "导出模板", position = 130, notes = "导出模板", produces = "application/json")
    @SysLog(value = "导出模版", type = 8)
    public void exportTemplate(HttpServletResponse response, HttpServletRequest request, ModelMap map) throws IOException, InterruptedException {
        List<SysUserExportTemplate> userList = Lists.newArrayList();
        SysUserExportTemplate user = new SysUserExportTemplate();
        user.setUsername("ZhangWuJi");
        user.setEmail("10000000000@mail.example");
        user.setPhone("10000000000");
        user.setStatus(GlobalConst.User.Status.NORMAL);
        userList.add(user);
        // 如果需要开启导出功能,请自行实现，并删除下面这个log.即可
        log.error("未开发");
    }

    @GetMapping("/export")
    @ApiOperation(value = "导出所有用户", position = 140, notes = "导出用户", produces = "application/json")
    @SysLog(value = "导出用户", type = 8)
    public void export(HttpServletResponse response, HttpServletRequest request, ModelMap map) {
        List<SysUserEntity> userList = userService.list();
        List<SysUserVO> userVos = Lists.newArrayList();
        //-转化一下-以携带id
        userList.forEach(user -> {
            SysUserVO vo = BeanConvertUtils.convert(user, SysUserVO.class);
            vo.setId(user.getId());
            userVos.add(vo);
        });
        //-将rolename整理好
        for (SysUserVO user : userVos) {
            // Role names are joined with commas, so a user with roles A and B gets "A,B", and a
            // user with no roles gets an empty string.
            List<SysRoleEntity> roList = roleService.getRoleList(user.getId());
            List<String> roleNameList = Lists.newArrayList();
            for (SysRoleEntity role : roList) {
                roleNameList.add(role.getName());
            }
            user.setRoleName(Joiner.on(",").join(roleNameList));
            //-获取岗位Postname
            List<String> postIdList = userPostService.getPostIdList(user.getId());
            // A null post-id list leaves postName unset. An empty list produces an empty string.
            if (postIdList != null) {
                List<String> postNameList = Lists.newArrayList();
                for (String postId : postIdList) {
                    LambdaQueryWrapper<SysPostEntity> queryWrapper = new LambdaQueryWrapper<>();
                    // Selects only the name column for one post id, so each post costs one query.
                    queryWrapper.eq(SysPostEntity::getId, postId).select(SysPostEntity::getName);
                    SysPostEntity one = postService.getOne(queryWrapper);
                    // Post ids with no matching row are skipped and do not leave empty slots in
                    // the joined name.
                    if (one != null) {
                        postNameList.add(one.getName());
                    }
                }
                user.setPostName(Joiner.on(",").join(postNameList));
            }
        }
        // 如果需要开启导出功能,请自行实现，并删除下面这个log.即可
        log.error("未开发");
    }

    @PostMapping("/import")
    @SysLog(value = "导入用户", type = 7)
    @ApiOperation(value = "导入", position = 150, notes = "导入用户", produces = "application/json")
    public String importUser(@RequestParam("file") MultipartFile file, HttpServletResponse response, HttpServletRequest request) throws Exception {
        String agent = StringUtils.defaultString(request.getHeader("User-Agent")).toLowerCase();
        BrowserUtils.getBrowserName(agent);
        String originalFilename = "";
        return "{\"code\":\"200\",\"msg\":\"\",\"filename\":\"" + originalFilename + "\"}";
    }

    @PostMapping("/repeatResgit")
    @ApiOperation(value = "注册用户判重", position = 160, notes = "判重", produces = "application/json")
    public R<Boolean> repeatResgit(@ApiParam(name = "判重", value = "传入判重的字段以及值", required = true)
                         @RequestBody RepeatDTO repeatDTO) {
        // A blank value is reported as not duplicate (false) without calling the service.
        if (StringUtils.isBlank(repeatDTO.getValue())) {
            return success(false);
        }
        boolean repeat = userService.repeatRegister(repeatDTO);
        return success(repeat);
    }

    @PostMapping("/repeat")
    @ApiOperation(value = "用户判重", position = 170, notes = "判重", produces = "application/json")
    public R<Boolean> repeat(@ApiParam(name = "判重", value = "传入判重的字段以及值", required = true) @RequestBody RepeatDTO repeatDTO) {
        if (StringUtils.isBlank(repeatDTO.getValue())) {
            return success(false);
        }
        // Without a tenant id, the TENANT strategy constant is passed where a tenant id would go,
        // and the service resolves the scope. A given tenant id restricts the check to that
        // tenant.
        boolean repeat;
        //  未传租户ID时按租户策略判重
        if (StringUtils.isBlank(repeatDTO.getTenantId())) {
            repeat = userService.repeat(repeatDTO.getId(), repeatDTO.getName(), repeatDTO.getValue(), GlobalConst.RepeatStrategy.TENANT);
        } else {
            //  在传入的租户下判重
            repeat = userService.repeat(repeatDTO.getId(), repeatDTO.getName(), repeatDTO.getValue(), repeatDTO.getTenantId());
        }
        return success(repeat);
    }

    @GetMapping("/online")
    @RequiresPermissions("sys:user:online")
    @ApiOperation(value = "在线用户", position = 180, notes = "在线用户列表查询,仅租户管理员可操作", produces = "application/json")
    public R<List<SysTokenCache>> onlineUser() {
        //  查询所有的在线用户
        List<SysTokenCache> list = starterCache.getAll(SysTokenCache.class.getSimpleName(), SysTokenCache.class);
        // Both now and the deadline are taken in whole seconds, so the remaining time is computed
        // in seconds.
        long now = System.currentTimeMillis() / 1000;
        //  计算剩余的有效时间
        list.forEach(token -> {
            //  死亡时间,到了这个时间这个令牌会过期
            long dead = token.getDeadDate().getTime() / 1000;
            // Splits the remaining seconds into hours, minutes and seconds. For 5025 seconds left:
            // 5025 / 3600 = 1 hour, remainder 1425 gives 23 minutes and 45 seconds, so the label
            // is 1小时23分钟45秒. An expired token gives negative parts, since Java division truncates
            // toward zero; for -90 seconds the result is 0, -1 and -30.
            long hour = (dead - now) / (60 * 60);
            long result = (dead - now) % (60 * 60);
            long minute = result / 60;
            long second = result % 60;
            token.setExpireTime(String.format("%d小时%d分钟%d秒", hour, minute, second));
        });
        return success(list);
    }

    @PostMapping("/kickout")
    @RequiresPermissions("sys:user:kickout")
    @SysLog(value = "踢下线", type = 2)
    @ApiOperation(value = "踢出用户", position = 190, notes = "踢用户下线", produces = "application/json")
    public R<Void> kickoutUser(@RequestBody String[] tidList) {
        // Each token id is invalidated on its own in the shared token region. The loop stops at
        // the first failing call, so earlier ids stay removed.
        for (String tid : tidList) {
            starterCache.invalidate(SysTokenCache.class.getSimpleName(), tid);
        }
        return success();
    }

    @GetMapping("/weight")
    @ApiOperation(value = "获取当前用户的权重", position = 200, notes = "获取当前用户的权重", produces = "application/json")
    public R<Integer> getCurrentUserWeight() {
        // Reads the weight from the database row, not from the session, so a changed weight shows
        // at once.
        SysUserEntity user = userService.getById(UserUtils.getCurrentUserId());
        return R.success(user.getWeight());
    }

    @PostMapping("/updateStatus/update")
    @RequiresPermissions(value = {"sys:user:update", "sys:org:user:update"}, logical = Logical.OR)
    @SysLog(value = "更新状态", type = 3)
    @ApiOperation(value = "更新状态", position = 220, notes = "更新用户状态", produces = "application/json")
    public R<Void> updateStatus(@ApiParam(name = "用户对象", value = "传入json格式", required = true) @RequestBody SysUserStatusDTO userDTO) {
        // Only the target's stored weight is compared, because the status DTO carries no new
        // weight to check. The caller must still be strictly heavier than the target.
        SysUserEntity updateUser = userService.getById(userDTO.getId());
        Integer updateUserWeight = updateUser.getWeight();
        Integer myWeight = userService.getById(UserUtils.getCurrentUserId()).getWeight();

        if (myWeight <= updateUserWeight) {
            throw new GlobalException("不允许修改大于等于自身权重的用户！");
        }
        userService.updateStatus(userDTO);
        return success();
    }

    @PostMapping("/getByNameList")
    public R<List<SysUserVO>> getByNameList(@RequestBody List<String> nameList) {
        // The name list is passed straight to the service, which already returns VOs, so no
        // conversion happens here.
        return R.success(userService.getByNameList(nameList));
    }

    /**
     * 给page的VO加上orgName
     */
    private PageVO<SysUserVO> convertOrgName(PageVO<SysUserEntity> page) {
        // The set removes duplicate org ids. A page of 10 users spread over 3 organisations causes
        // a single getByIdList call with 3 ids.
        Set<String> orgIdSet = Sets.newHashSet();
        for (SysUserEntity user : page.getList()) {
            orgIdSet.add(user.getOrgId());
        }
        List<String> orgIdList = Lists.newArrayList(orgIdSet);
        List<SysOrgEntity> orgEntityList = orgService.getByIdList(orgIdList);
        Map<String, String> orgNameMap = Maps.newHashMap();
        for (SysOrgEntity org : orgEntityList) {
            orgNameMap.put(org.getId(), org.getName());
        }
        PageVO<SysUserVO> pageVo = BeanConvertUtils.convertPage(page, SysUserVO.class);
        for (SysUserVO vo : pageVo.getList()) {
            // A user whose org id is null or has no matching organisation gets a null orgName.
            vo.setOrgName(orgNameMap.get(vo.getOrgId()));
            // Objects.equals tolerates a null gender. Only the MAN and WOMAN constants get a
            // gender name, and any other value leaves genderName unset.
            if (Objects.equals(vo.getGender(), GlobalConst.User.Gender.MAN)) {
                vo.setGenderName("男");
            }
            if (Objects.equals(vo.getGender(), GlobalConst.User.Gender.WOMAN)) {
                vo.setGenderName("女");
            }
        }
        return pageVo;
    }
}
