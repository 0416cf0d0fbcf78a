/*
 * Texts a six-digit verification code to a phone and records it under a key built from the
 * request's purpose and the phone number. The DTO is validated, then a still-stored code for the
 * same key rejects the request to limit resends. The SMS service must report success before the
 * code is saved, so a failed send stores nothing and can be retried right away. The
 * prefix-plus-phone key format must match what later code checks read.
 */
package com.solmeren.starter.oauth.controller.captcha;

import cn.hutool.core.util.RandomUtil;

import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysSmsCaptchaCache;
import com.solmeren.starter.common.module.login.dto.SysPhoneCaptchaDTO;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.service.ISysSmsService;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysPhoneCaptchaServiceImpl;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import java.security.SecureRandom;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 手机验证码获取
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "手机验证码获取")
@ApiSort(value = 11)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysPhoneCaptchaController", havingValue = "SysPhoneCaptchaController", matchIfMissing = true)
public class SysPhoneCaptchaController {

    /**
     * One thread-safe generator shared across all requests.
     */
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Resource
    private ISysSmsService smsService;
    @Resource
    private IStarterCache starterCache;
    @Resource
    private SysPhoneCaptchaServiceImpl phoneCaptchaService;

    @PostMapping(value = "/captcha/phone")
    @ApiOperation(value = "手机号验证码", notes = "手机号验证码", produces = "application/json")
    public R<Void> captcha(@RequestBody SysPhoneCaptchaDTO phoneCaptchaDTO) {
        // 入参校验
        ValidatorUtils.validateEntity(phoneCaptchaDTO);
        // 获取验证码
        String prefix = getCachePrefix(phoneCaptchaDTO.getFromType());
        // The lookup key is built exactly as at save time; any mismatch would let repeated sends
        // through.
        String phoneCaptcha = starterCache.get(SysSmsCaptchaCache.class, prefix + phoneCaptchaDTO.getPhone(), String.class);
        if (StringUtils.isNotBlank(phoneCaptcha)) {
            throw new GlobalException("验证码在有效期内，请不要频繁发送验证码");
        }
        // Digits only, giving one million possible codes.
        String captcha = randomCode(RandomUtil.BASE_NUMBER, 6);
        // A false result turns into an error for the caller and skips the save below.
        boolean flag = smsService.sendCaptcha(phoneCaptchaDTO.getPhone(), captcha);
        if (!flag) {
            throw new GlobalException("验证码发送失败,请联系系统管理员");
        }
        phoneCaptchaService.saveCaptcha(prefix + phoneCaptchaDTO.getPhone(), captcha);
        return R.success();
    }

    /**
     * Later checks win if constants overlap; e.g. the LOGIN type yields "login-" plus the phone,
     * while a null or unrecognised type leaves the prefix empty.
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
        // Each digit is drawn uniformly by index into chars; an empty chars would make nextInt
        // throw.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(SECURE_RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }

}
