/*
 * Registers a user and signs them in. The body is validated and, when captchas are on, checked
 * against its UUID. It is then converted to a user DTO, filled with fixed defaults and the
 * tenant's registration settings, and saved. Afterwards the new user's createBy is set to their
 * own id, and a token for that id is returned. setProperty runs before add because it fixes the
 * tenant, roles and org the user is saved with.
 */
package com.solmeren.starter.oauth.controller;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.config.GlobalConfig;
import com.solmeren.starter.core.annation.SysLog;
import com.solmeren.starter.core.dto.SysRegDTO;
import com.solmeren.starter.core.dto.SysUserDTO;
import com.solmeren.starter.core.entity.SysTenantEntity;
import com.solmeren.starter.core.entity.SysUserEntity;
import com.solmeren.starter.core.service.ISysSettingService;
import com.solmeren.starter.core.service.ISysTenantService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysRegistSettingVO;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.ISysCaptchaService;
import com.solmeren.starter.plugins.validator.ValidatorUtils;
import com.solmeren.starter.plugins.validator.group.Captcha;
import com.solmeren.starter.plugins.validator.group.Uuid;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys")
@Api(tags = "注册")
@ApiSort(30)
public class SysRegisterController {

    @Resource
    private ISysCaptchaService sysCaptchaService;
    @Resource
    private GlobalConfig globalConfig;
    @Resource
    private ISysUserService sysUserService;
    @Resource
    private ISysTokenService sysTokenService;
    @Resource
    private ISysTenantService sysTenantService;
    @Resource
    private ISysSettingService settingService;

    @PostMapping("/regist")
    @ApiOperation(value = "注册", notes = "注册用户", produces = MediaType.APPLICATION_JSON_VALUE)
    @SysLog(value = "注册用户", type = 12)
    public R<SysTokenVO> reg(@ApiParam(name = "注册用户", value = "传入json格式", required = true) @RequestBody SysRegDTO regDTO) {
        // 先校验基本信息
        ValidatorUtils.validateEntity(regDTO);
        // As at login, the Uuid and Captcha groups are validated only when captchas are enabled.
        if (globalConfig.getCaptcha().isEnable()) {
            // 验证码校验
            ValidatorUtils.validateEntity(regDTO, Uuid.class, Captcha.class);
            sysCaptchaService.validate(regDTO.getUuid(), regDTO.getCaptcha());
        }
        // 处理租户问题
        SysUserDTO userDTO = BeanConvertUtils.convert(regDTO, SysUserDTO.class);
        // setProperty can throw for a missing or forbidden tenant, and this happens before
        // anything is saved.
        setProperty(userDTO);
        // 注册用户
        sysUserService.add(userDTO);
        SysUserEntity userEntity = BeanConvertUtils.convert(userDTO, SysUserEntity.class);
        // 主要更新用户创建人
        userEntity.setCreateBy(userDTO.getId());
        // The update writes only the createBy column, setting it to the user's own id, on the row
        // with that id. The entity serves only as the source of the id.
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(SysUserEntity::getCreateBy, userEntity.getId()).eq(SysUserEntity::getId, userEntity.getId());
        sysUserService.update(updateWrapper);

        // 创建token 默认自动登录
        SysTokenVO tokenVO = sysTokenService.create(userDTO.getId());
        return R.success(tokenVO);
    }


    /**
     * Sets the fixed fields and the tenant-derived fields of a new user. A blank tenant id selects
     * the default tenant, "1" is refused, and any other id must exist. For example, "" calls
     * getDefaultTenant, "1" throws, and "5" calls getById("5"), which throws if no tenant is
     * found.
     */
    private void setProperty(SysUserDTO userDTO) {
        // 用户数据权限
        userDTO.setDataPermission(1);
        // 用户状态
        userDTO.setStatus(GlobalConst.User.Status.NORMAL);
        // 非租户管理员
        userDTO.setTenantManager(false);
        SysTenantEntity defaultTenant = null;
        // 确定注册的租户
        if (StringUtils.isBlank(userDTO.getTenantId())) {
            defaultTenant = sysTenantService.getDefaultTenant();
        } else {
            // 不允许注册到租户1
            if ("1".equals(userDTO.getTenantId())) {
                throw new GlobalException("不允许注册到租户");
            }
            defaultTenant = sysTenantService.getById(userDTO.getTenantId());
        }
        // Covers both a missing default tenant and an id that matches no tenant.
        if (defaultTenant == null) {
            throw new GlobalException("未找到注册的租户信息");
        }
        String tenantId = defaultTenant.getId();
        SysRegistSettingVO settingVO = settingService.getRegistSettingByTenantId(tenantId);
        // The tenant id is overwritten with the found tenant's id, so a blank input ends up
        // holding the default tenant's id.
        userDTO.setTenantId(defaultTenant.getId());
        List<String> roleIdList = settingVO.getRoleIdList();
        // Roles and org come from the chosen tenant's registration settings, not from the request.
        userDTO.setRoleIdList(roleIdList);
        userDTO.setOrgId(settingVO.getOrgId());

    }
}
