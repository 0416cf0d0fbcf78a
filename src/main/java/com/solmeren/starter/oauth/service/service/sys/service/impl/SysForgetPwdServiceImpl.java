/*
 * Runs a two-step password reset. sendCaptcha checks that the account exists for the chosen
 * method, then sends a six-digit code by email or SMS. It stores the code under "forgotPwd-" plus
 * the account, and records method:account under "forgotPwd-" plus the caller's uuid. changePwd
 * must follow: it reads that record by uuid, validates the code against the account named there
 * and updates that account's password. It drops the uuid record last, so an exception from
 * validation or the update leaves the record for another try.
 */
package com.solmeren.starter.oauth.service.service.sys.service.impl;

import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.cache.SysCaptchaCache;
import com.solmeren.starter.core.dto.SysForgotPwdDto;
import com.solmeren.starter.core.service.ISysEmailService;
import com.solmeren.starter.core.service.ISysForgetPwdService;
import com.solmeren.starter.core.service.ISysSmsService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import java.security.SecureRandom;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 找回密码: the code goes to the email or phone through the same services, and under the same "forgotPwd-" key,
 * as /sys/captcha/{email,phone}; the uuid of the request keeps which account it was sent to until the change.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysForgetPwdService", havingValue = "SysForgetPwdServiceImpl", matchIfMissing = true)
public class SysForgetPwdServiceImpl implements ISysForgetPwdService {

    /** 找回方式: 邮箱 */
    private static final int METHOD_EMAIL = 1;
    /** 找回方式: 手机号 */
    private static final int METHOD_PHONE = 2;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Resource
    private ISysUserService userService;
    @Resource
    private ISysEmailService emailService;
    @Resource
    private ISysSmsService smsService;
    @Resource
    private SysEmailCaptchaServiceImpl emailCaptchaService;
    @Resource
    private SysPhoneCaptchaServiceImpl phoneCaptchaService;
    @Resource
    private IStarterCache starterCache;

    @Override
    public void sendCaptcha(Integer method, String uuid, String account) {
        // Comparing with Integer.valueOf(...).equals(method) makes a null method match neither
        // email nor phone, so it is rejected rather than throwing a NullPointerException.
        boolean byEmail = Integer.valueOf(METHOD_EMAIL).equals(method);
        if (!byEmail && !Integer.valueOf(METHOD_PHONE).equals(method)) {
            throw new GlobalException("找回方式不合法");
        }
        if (byEmail && !userService.checkEmailExist(account)) {
            throw new GlobalException("系统中没有该邮箱，请确认后重新输入");
        }
        if (!byEmail && !userService.checkPhoneExist(account)) {
            throw new GlobalException("系统中没有该手机号，请确认后重新输入");
        }
        // nextInt(1000000) yields 0 to 999999 and %06d pads it, so 4217 becomes "004217" and the
        // code always has six digits.
        String captcha = String.format("%06d", SECURE_RANDOM.nextInt(1000000));
        boolean sent = byEmail ? emailService.sendCaptcha(account, captcha) : smsService.sendCaptcha(account, captcha);
        if (!sent) {
            throw new GlobalException("验证码发送失败,请联系系统管理员");
        }
        (byEmail ? emailCaptchaService : phoneCaptchaService).saveCaptcha("forgotPwd-" + account, captcha);
        starterCache.put(SysCaptchaCache.class, "forgotPwd-" + uuid, method + ":" + account);
    }

    @Override
    public void changePwd(SysForgotPwdDto forgotPwdDto) {
        String target = starterCache.get(SysCaptchaCache.class, "forgotPwd-" + forgotPwdDto.getUuid(), String.class);
        if (StringUtils.isBlank(target)) {
            throw new GlobalException("验证码不存在或已失效，请重新获取");
        }
        // substringAfter takes everything after the first colon, so "2:13812345678" gives the
        // phone number. Any value that does not start with "1:" takes the phone branch below.
        String account = StringUtils.substringAfter(target, ":");
        if (target.startsWith(METHOD_EMAIL + ":")) {
            emailCaptchaService.validate("forgotPwd-" + account, forgotPwdDto.getCaptcha());
            userService.updatePwdByEmail(account, forgotPwdDto.getPassword());
        } else {
            phoneCaptchaService.validate("forgotPwd-" + account, forgotPwdDto.getCaptcha());
            userService.updatePwdByPhone(account, forgotPwdDto.getPassword());
        }
        starterCache.invalidate(SysCaptchaCache.class, "forgotPwd-" + forgotPwdDto.getUuid());
    }
}
