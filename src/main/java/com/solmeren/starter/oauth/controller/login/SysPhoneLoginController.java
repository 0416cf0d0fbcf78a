/*
 * Handles POST /sys/login/phone, where a user logs in with a phone number and captcha and gets a
 * token for the requested terminal. The request is validated, then the terminal and captcha are
 * checked, then the user is found by phone. The lock status is resolved against the configured
 * lock time before login info is recorded and a token is created. Spring registers the bean unless
 * the property gc.starter.component.SysPhoneLoginController is set to a value other than the class
 * name.
 */
package com.solmeren.starter.oauth.controller.login;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.login.dto.SysPhoneLoginDTO;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.service.ISysTokenService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysPhoneCaptchaServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统手机号登录管理
 */
@RestController
@RequestMapping("/sys/login")
@Api(tags = "手机号登录")
@ApiSort(value = 20)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysPhoneLoginController", havingValue = "SysPhoneLoginController", matchIfMissing = true)
public class SysPhoneLoginController {
    private static final Logger log = LoggerFactory.getLogger(SysPhoneLoginController.class);

    @Resource
    private SysPhoneCaptchaServiceImpl phoneCaptchaService;

    @Autowired
    private ISysUserService sysUserService;

    @Autowired
    private ISysTokenService sysTokenService;

    @Resource
    private GlobalConfig globalConfig;

    /**
     * 手机登录
     */
    @PostMapping("/phone")
    @SysLog(value = "手机号登录", type = 9)
    @ApiOperation(value = "手机号登录", notes = "手机号登录", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysTokenVO> login(@ApiParam(name = "手机号登录", value = "传入json格式", required = true) @RequestBody SysPhoneLoginDTO phoneLoginDTO) {
        // Bean constraints are checked before any field is read, and the terminal and captcha
        // checks below run before any user data is looked up.
        ValidatorUtils.validateEntity(phoneLoginDTO);
        // 校验登陆端是否合法
        sysTokenService.checkAllowedTerminal(phoneLoginDTO.getTerminal());
        //校验验证码
        phoneCaptchaService.validate("login-"+phoneLoginDTO.getPhone(), phoneLoginDTO.getCaptcha());

        // 根据手机号查询用户信息
        SysUserEntity user = sysUserService.getByPhone(phoneLoginDTO.getPhone());
        // A missing user throws a GlobalException, while a null status below returns an error
        // result instead of throwing.
        if (user == null) {
            throw new GlobalException("用户不存在");
        }

        // 账号状态异常
        if (user.getStatus() == null) {
            return R.error("账号状态异常");
        }
        if (GlobalConst.User.Status.LOCKED.equals(user.getStatus())) {
            // lockTime is in minutes; it is multiplied by 60 * 1000 to compare it with the
            // millisecond gap since the last password error.
            Integer lockTime = globalConfig.getPassword().getLockTime();
            Long lastPwdErrorDate = user.getLastPwdErrorDate() == null ? null : user.getLastPwdErrorDate().getTime();

            //判断系统是否为锁定账号设置了解锁时间或者最后登录失败时间为空，不允许用户自行登录
            if (lockTime.intValue() == 0 || ObjectUtils.isEmpty(lastPwdErrorDate)) {
                return R.error("账号已被锁定,请联系系统管理员进行解锁");
            }
            Long nowDate = System.currentTimeMillis();
            Long lockDate = nowDate - lastPwdErrorDate;
            // For example, a lockTime of 30 gives 1,800,000 ms, and an error 10 minutes ago
            // (600,000 ms) falls within it, so the login is refused. Each refused attempt resets
            // lastPwdErrorDate to now, so the wait restarts from the latest attempt.
            if (lockDate <= lockTime.intValue() * 60 * 1000) {
                user.setLastPwdErrorDate(new Date());
                sysUserService.updateById(user);
                return R.error("账号已被锁定。请" + globalConfig.getPassword().getLockTime() + "分钟后重试");
            }
            // Once the window has passed, the account is set back to NORMAL and saved, and the
            // login goes on as for an unlocked user.
            user.setStatus(GlobalConst.User.Status.NORMAL);
            sysUserService.updateById(user);
        }
        // Login success info is recorded before the token is created for the same user id and the
        // requested terminal.
        sysUserService.updateLoginSuccessInfo(user.getId());
        SysTokenVO tokenVO = sysTokenService.create(user.getId(), phoneLoginDTO.getTerminal());
        return R.success(tokenVO);
    }
}
