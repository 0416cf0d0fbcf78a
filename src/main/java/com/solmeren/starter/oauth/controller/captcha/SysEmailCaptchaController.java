/*
 * Sends a six-character email verification code and records it under a key built from the
 * request's purpose and the email address. A request is validated, then the cache is checked so a
 * code still stored for that key blocks a new one. Only after the mail service reports success is
 * the code saved, so a failed send leaves nothing stored and the user may retry at once. The key
 * format (prefix plus email) must match what the code checkers later look up.
 */
package com.solmeren.starter.oauth.controller.captcha;

import cn.hutool.core.util.RandomUtil;

import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysEmailCaptchaCache;
import com.solmeren.starter.common.module.login.dto.SysEmailCaptchaDTO;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.service.ISysEmailService;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysEmailCaptchaServiceImpl;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import java.io.IOException;
import java.security.SecureRandom;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 邮箱验证码获取
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "邮箱验证码获取")
@ApiSort(value = 12)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysEmailCaptchaController", havingValue = "SysEmailCaptchaController", matchIfMissing = true)
public class SysEmailCaptchaController {

    /**
     * Shared by all requests; SecureRandom is thread-safe, so one instance serves concurrent
     * calls.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Resource
    private ISysEmailService emailService;
    @Resource
    private IStarterCache starterCache;
    @Resource
    private SysEmailCaptchaServiceImpl emailCaptchaService;

    @PostMapping(value = "/captcha/email")
    @ApiOperation(value = "邮箱验证码", notes = "邮箱验证码", produces = "application/json")
    public R<Void> captcha(@RequestBody SysEmailCaptchaDTO emailCaptchaDTO) throws IOException {
        // 入参校验
        ValidatorUtils.validateEntity(emailCaptchaDTO);
        // 获取验证码
        String prefix = getCachePrefix(emailCaptchaDTO.getFromType());
        // The key must be built the same way as at save time below, otherwise the resend block
        // never finds the stored code.
        String emailCaptcha = starterCache.get(SysEmailCaptchaCache.class, prefix + emailCaptchaDTO.getEmail(), String.class);
        // Any non-blank stored value means an earlier code has not yet expired or been removed.
        if (StringUtils.isNotBlank(emailCaptcha)) {
            throw new GlobalException("验证码在有效期内，请不要频繁发送验证码");
        }
        // Six characters drawn from hutool's letter-and-digit alphabet.
        String captcha = randomCode(RandomUtil.BASE_CHAR_NUMBER, 6);
        boolean success = emailService.sendCaptcha(emailCaptchaDTO.getEmail(), captcha);
        if (!success) {
            throw new GlobalException("验证码发送失败,请联系系统管理员");
        }
        // Saving after the send keeps an unsent code out of the cache.
        emailCaptchaService.saveCaptcha(prefix + emailCaptchaDTO.getEmail(), captcha);
        return R.success();
    }

    /**
     * Maps the purpose to a key prefix, e.g. the REGISTER type gives "register-" plus the email. A
     * null or unknown type matches none of the checks and yields an empty prefix, so the key is
     * the bare email.
     */
    private String getCachePrefix(Integer fromType) {
        String prefix = "";
        if (GlobalConst.Captcha.FromType.LOGIN.equals(fromType)) {
            prefix = "login-";
        }
        if (GlobalConst.Captcha.FromType.REGISTER.equals(fromType)) {
            prefix = "register-";
        }
        if (GlobalConst.Captcha.FromType.FORGOT_PWD.equals(fromType)) {
            prefix = "forgotPwd-";
        }
        return prefix;
    }

    /**
     * 使用安全随机数生成验证码
     */
    private String randomCode(String chars, int length) {
        // Each position is picked independently and uniformly from chars; an empty chars would
        // make nextInt throw IllegalArgumentException.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(SECURE_RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

}
