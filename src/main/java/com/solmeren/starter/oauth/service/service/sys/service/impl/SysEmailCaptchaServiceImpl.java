/*
 * Checks one-time email captcha codes kept in the SysEmailCaptchaCache region, keyed by whatever
 * string the caller passes as email (registration passes "register-" plus the address). A code is
 * removed on both success and failure, so each stored code allows a single attempt.
 */
package com.solmeren.starter.oauth.service.service.sys.service.impl;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysEmailCaptchaCache;
import com.solmeren.starter.oauth.service.service.sys.service.ISysCaptchaService;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * @Description: 邮箱验证码逻辑实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysCaptchaService", havingValue = "SysEmailCaptchaServiceImpl", matchIfMissing = true)
public class SysEmailCaptchaServiceImpl implements ISysCaptchaService {

    @Resource
    private IStarterCache starterCache;

    @Override
    public void saveCaptcha(String email, String code) {
        starterCache.put(SysEmailCaptchaCache.class, email, code);
    }

    @Override
    public void validate(String email, String code) {
        // A blank or absent entry means no code was stored for this key or it was already removed;
        // the comparison below ignores case.
        String captchaCode = starterCache.get(SysEmailCaptchaCache.class, email, String.class);
        if(StringUtils.isBlank(captchaCode)) {
            throw new GlobalException("验证码不存在或已失效，请重新获取");
        }
        if(captchaCode.equalsIgnoreCase(code)) {
            // 删除验证码
            starterCache.invalidate(SysEmailCaptchaCache.class, email);
            return;
        }
        // 验证失败，验证码同样失效
        starterCache.invalidate(SysEmailCaptchaCache.class, email);
        throw new GlobalException("验证码不正确");
    }
}
