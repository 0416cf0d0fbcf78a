/*
 * Resets a user's password after email verification, served as POST /sys/forgotPwd/email. The
 * single handler checks the request body, refuses weak passwords, checks the email captcha,
 * confirms that a user owns the email and then stores the new password through the user service.
 * The controller is registered when the property gc.starter.component.SysEmailForgotPwdController
 * is absent or equals the class name.
 */
package com.solmeren.starter.oauth.controller.forgotPwd;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.forgotPwd.dto.SysForgotPwdEmailDTO;
import com.solmeren.starter.common.module.secure.service.IWeakPwdService;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.oauth.service.service.sys.service.impl.SysEmailCaptchaServiceImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统邮箱找回密码控制器
 */
@RestController
@RequestMapping("/sys/forgotPwd")
@Api(tags = "邮箱找回密码")
@ApiSort(21)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysEmailForgotPwdController", havingValue = "SysEmailForgotPwdController", matchIfMissing = true)
public class SysEmailForgotPwdController {
    
    @Resource
    private IWeakPwdService weakPwdService;
    
    @Resource
    private ISysUserService userService;
    
    @Resource
    private SysEmailCaptchaServiceImpl emailCaptchaService;
    
    @PostMapping("/email")
    @SysLog(value = "邮箱找回密码", type = 13)
    @ApiOperation(value = "邮箱找回密码", notes = "邮箱找回密码", produces = "image/jpeg")
    public R<Boolean> forgotPwdByEmail(@RequestBody SysForgotPwdEmailDTO forgotPwdEmailDTO) {
        // Runs the DTO's validation before any service lookup, so the later steps read only a body
        // that passed it.
        ValidatorUtils.validateEntity(forgotPwdEmailDTO);
        // The weak-password check runs before the captcha check. The captcha is then looked up
        // under "forgotPwd-" plus the email. Its return value is ignored, so only an exception
        // from validate can stop the reset.
        if (weakPwdService.exist(forgotPwdEmailDTO.getPassword())) {
            throw new GlobalException("不允许进行弱密码设置");
        }
        // 如果验证码不存在或过期则返回验证码错误
        emailCaptchaService.validate("forgotPwd-" + forgotPwdEmailDTO.getEmail(), forgotPwdEmailDTO.getCaptcha());
        // This runs after the captcha check, so only a caller holding a valid captcha for the
        // address learns that the email is unknown.
        if (!userService.checkEmailExist(forgotPwdEmailDTO.getEmail())) {
            throw new GlobalException("系统中没有该邮箱，请确认后重新输入");
        }
        // The new password is handed to the service exactly as it arrived in the DTO.
        userService.updatePwdByEmail(forgotPwdEmailDTO.getEmail(), forgotPwdEmailDTO.getPassword());
        return R.success(true);
    }
    
}
