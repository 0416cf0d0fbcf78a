/*
 * Registers a plain account by validating the request and terminal, checking the image captcha
 * only when captcha is enabled in GlobalConfig, then inserting the user under the default tenant
 * and the configured default organisation. After the insert it passes the user to
 * ISysDefaultUserService for role and organisation bindings, rewrites the user's creator to the
 * user's own id, and returns a token for the requesting terminal. All steps run in one
 * transaction, so an exception at any point, such as a missing default role, rolls back the
 * inserted user.
 */
package com.solmeren.starter.oauth.service.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.register.dto.SysRegDTO;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Captcha;
import com.solmeren.starter.common.validator.group.Uuid;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysTenantService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.ISysAccountRegisterService;
import com.solmeren.starter.oauth.service.service.sys.service.ISysDefaultUserService;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 账号注册实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysAccountRegisterService", havingValue = "SysAccountRegisterServiceImpl", matchIfMissing = true)
public class SysAccountRegisterServiceImpl implements ISysAccountRegisterService {

    @Autowired
    private GlobalConfig globalConfig;
    /**
     * Typed as the concrete image-captcha class rather than ISysCaptchaService, so the check here
     * always reads the SysCaptchaCache region.
     */
    @Resource
    private SysCaptchaServiceImpl sysCaptchaService;
    @Resource
    private ISysUserService sysUserService;
    @Resource
    private ISysTokenService sysTokenService;
    @Autowired
    private ISysDefaultUserService sysDefaultUserService;
    @Resource
    private ISysTenantService sysTenantService;
    @Resource
    private ISysOrgService orgService;

    /**
     * 账号注册
     * @param regDTO 用户注册dto
     * @return token返回对象
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysTokenVO register(SysRegDTO regDTO) {
        // 数据校验
        ValidatorUtils.validateEntity(regDTO);
        // 校验客户端是否合法
        sysTokenService.checkAllowedTerminal(regDTO.getTerminal());
        // 如果开启了验证码，则需要验证验证码是否正确
        if (globalConfig.getCaptcha().isEnable()) {
            // The Uuid and Captcha group rules are checked only in this branch, so with captcha
            // disabled a request may leave both fields empty.
            ValidatorUtils.validateEntity(regDTO, Uuid.class, Captcha.class);
            sysCaptchaService.validate(regDTO.getUuid(), regDTO.getCaptcha());
        }
        SysUserDTO userDTO = BeanConvertUtils.convert(regDTO, SysUserDTO.class);
        //补充必要信息
        userDTO.setTenantId(sysTenantService.getDefaultTenant().getId());
        userDTO.setCompanyId("0");
        // 设置默认机构id
        String orgCode = globalConfig.getDefaultUser().getOrgCode();
        // Looked up before the insert so that a missing organisation fails before any user row is
        // written; setDefaultUserProp resolves the same configured code again later.
        SysOrgEntity orgEntity = orgService.getEntityByField(SysOrgEntity::getCode, orgCode);
        if(orgEntity == null) {
            throw new GlobalException(String.format("系统中没有机构编码为%s的机构", orgCode));
        }
        userDTO.setOrgId(orgEntity.getId());
        // 保存用户信息
        sysUserService.add(userDTO);

        // 设置默认用户配置
        sysDefaultUserService.setDefaultUserProp(userDTO);

        // 设置 创建人为自己
        SysUserEntity userEntity = BeanConvertUtils.convert(userDTO, SysUserEntity.class);
        userEntity.setCreateBy(userDTO.getId());
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(SysUserEntity::getCreateBy, userEntity.getId())
                .eq(SysUserEntity::getId, userEntity.getId());
        // Must run after add and setDefaultUserProp because it keys on the id the user carries
        // once saved, and it sets create_by to that same id.
        sysUserService.update(updateWrapper);
        // 保存token
        return sysTokenService.create(userDTO.getId(), regDTO.getTerminal());
    }

}
