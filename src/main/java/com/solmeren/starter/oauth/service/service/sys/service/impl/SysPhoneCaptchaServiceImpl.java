/*
 * Checks one-time SMS codes kept in the SysSmsCaptchaCache region, keyed by the string passed as
 * mobile (phone registration passes "register-" plus the number). saveCaptcha stores the code, and
 * validate removes it whether or not it matches, so each code gets one attempt.
 */
package com.solmeren.starter.oauth.service.service.sys.service.impl;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysSmsCaptchaCache;
import com.solmeren.starter.oauth.service.service.sys.service.ISysCaptchaService;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * @Description: 手机验证码实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysCaptchaService", havingValue = "SysPhoneCaptchaServiceImpl", matchIfMissing = true)
public class SysPhoneCaptchaServiceImpl implements ISysCaptchaService {

    @Resource
    private IStarterCache starterCache;

    @Override
    public void saveCaptcha(String mobile, String code) {
        starterCache.put(SysSmsCaptchaCache.class, mobile, code);

    }

    @Override
    public void validate(String mobile, String code) {
        // Blank or absent means the code was never stored or was already used; a match ignores
        // case, and a null code counts as incorrect because equalsIgnoreCase returns false for
        // null.
        String captchaCode = starterCache.get(SysSmsCaptchaCache.class, mobile, String.class);
        if(StringUtils.isBlank(captchaCode)) {
            throw new GlobalException("验证码不存在或已失效，请重新获取");
        }
        if(captchaCode.equalsIgnoreCase(code)) {
            // 删除验证码
            starterCache.invalidate(SysSmsCaptchaCache.class, mobile);
            return;
        }
        // 验证失败，验证码同样失效
        starterCache.invalidate(SysSmsCaptchaCache.class, mobile);
        throw new GlobalException("验证码不正确");
    }
}
