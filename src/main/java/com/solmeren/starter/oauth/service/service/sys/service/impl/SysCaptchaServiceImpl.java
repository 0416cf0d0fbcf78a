/*
 * Stores image captcha codes in the SysCaptchaCache region keyed by a client uuid and checks each
 * one once: saveCaptcha puts the code, and validate reads it, removes it, then compares.
 */
package com.solmeren.starter.oauth.service.service.sys.service.impl;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysCaptchaCache;
import com.solmeren.starter.oauth.service.service.sys.service.ISysCaptchaService;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 验证码逻辑实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysCaptchaService", havingValue = "SysCaptchaServiceImpl", matchIfMissing = true)
public class SysCaptchaServiceImpl implements ISysCaptchaService {

    @Resource
    private IStarterCache starterCache;

    /**
     * 保存验证码到缓存
     * @param uuid 验证码标识
     * @param code 验证码
     */
    @Override
    public void saveCaptcha(String uuid, String code) {
        starterCache.put(SysCaptchaCache.class, uuid, code);
    }

    /**
     * 验证验证码是否有效
     * 1、验证码已过期
     * 2、验证码错误
     */
    @Override
    public void validate(String uuid, String code) {
        // 获取缓存中的验证码
        String captchaCode = starterCache.get(SysCaptchaCache.class, uuid, String.class);
        // A missing or blank cached value is reported as expired before any comparison is made.
        if(StringUtils.isBlank(captchaCode)) {
            throw new GlobalException("验证码已失效");
        }
        // 验证码只能使用一次，使其失效
        starterCache.invalidate(SysCaptchaCache.class.getSimpleName(), uuid);
        // 验证码正确的话就验证通过
        if(captchaCode.equalsIgnoreCase(code)) {
            return;
        }
        // Reached on a mismatch, including a null code since equalsIgnoreCase(null) is false; the
        // comparison ignores case, so cached "aB3d" accepts "AB3D". The entry was already removed,
        // so the client needs a new captcha.
        throw new GlobalException("验证码不正确");
    }

}
