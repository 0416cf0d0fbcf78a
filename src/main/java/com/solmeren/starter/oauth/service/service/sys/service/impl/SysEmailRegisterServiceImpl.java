/*
 * Registers a user by email. After request and terminal validation it checks the one-time email
 * code, creates the user with the email as username under the default tenant, and passes the user
 * to ISysDefaultUserService for role and organisation bindings. A follow-up update marks the
 * username as not yet changed and sets the creator to the user's own id, then a token for the
 * terminal is returned. The whole method is one transaction, so a failure in any later step rolls
 * back the insert.
 */
package com.solmeren.starter.oauth.service.service.sys.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.module.register.dto.SysRegEmailDTO;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.core.service.ISysTenantService;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.ISysDefaultUserService;
import com.solmeren.starter.oauth.service.service.sys.service.ISysEmailRegisterService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 邮箱注册实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysEmailRegisterService", havingValue = "SysEmailRegisterServiceImpl", matchIfMissing = true)
public class SysEmailRegisterServiceImpl implements ISysEmailRegisterService {
    private static final Logger log = LoggerFactory.getLogger(SysEmailRegisterServiceImpl.class);
    @Resource
    private SysEmailCaptchaServiceImpl emailCaptchaService;
    @Resource
    private ISysUserService sysUserService;
    @Resource
    private ISysTokenService sysTokenService;
    @Autowired
    private ISysDefaultUserService sysDefaultUserService;
    @Resource
    private ISysTenantService sysTenantService;

    /**
     * 邮箱注册
     * @param regEmailDTO 用户注册dto
     * @return token返回对象
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public SysTokenVO register(SysRegEmailDTO regEmailDTO) {
        // 数据校验
        ValidatorUtils.validateEntity(regEmailDTO);
        // 校验客户端是否合法
        sysTokenService.checkAllowedTerminal(regEmailDTO.getTerminal());
        emailCaptchaService.validate("register-" + regEmailDTO.getEmail(), regEmailDTO.getCaptcha());
        SysUserDTO userDTO = BeanConvertUtils.convert(regEmailDTO, SysUserDTO.class);
        // 设置默认信息
        userDTO.setCompanyId("0");
        // The address doubles as the login name; unlike account registration, no orgId is set on
        // the user here.
        userDTO.setUsername(regEmailDTO.getEmail());
        userDTO.setTenantId(sysTenantService.getDefaultTenant().getId());
        sysUserService.add(userDTO);

        // 设置默认用户配置
        sysDefaultUserService.setDefaultUserProp(userDTO);

        SysUserEntity userEntity = BeanConvertUtils.convert(userDTO, SysUserEntity.class);
        // Written through the update wrapper below, not the insert, so the user is recorded as not
        // having changed the email-derived username yet.
        userEntity.setUsernameUpdated(GlobalConst.User.UsernameUpdated.NO);
        // 设置 创建人为自己
        userEntity.setCreateBy(userDTO.getId());
        LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysUserEntity::getId, userEntity.getId())
                .set(SysUserEntity::getUsernameUpdated, userEntity.getUsernameUpdated())
                .set(SysUserEntity::getCreateBy, userEntity.getId());
        sysUserService.update(updateWrapper);
        return sysTokenService.create(userDTO.getId(), regEmailDTO.getTerminal());
    }
}
