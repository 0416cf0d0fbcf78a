/*
 * Exposes the two steps of password recovery. First a captcha is sent to an account by a chosen
 * method under a client UUID. Then the new password is submitted with its UUID and applied through
 * ISysForgetPwdService. Both steps reject malformed UUIDs, and the second also rejects blank
 * passwords and any password found in the weak-password library.
 */
package com.solmeren.starter.oauth.controller;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.secure.service.IWeakPwdService;
import com.solmeren.starter.common.validator.UuidValidator;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.dto.SysForgotPwdDto;
import com.solmeren.starter.core.service.ISysForgetPwdService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiSort;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/forgotPwd")
@Api(tags = "找回密码")
@ApiSort(20)
public class SysForgotPwdController {

    @Resource
    private ISysForgetPwdService forgetPwdService;

    /**
     * Source of known weak passwords; when exist returns true for the new password, the change is
     * blocked.
     */
    @Resource
    private IWeakPwdService weakPwdLib;

    @GetMapping("/sendCaptcha")
    @ApiOperation(value = "发送验证码", notes = "发送验证码", produces = MediaType.IMAGE_JPEG_VALUE)
    public R<Boolean> sendCaptcha(@RequestParam("uuid") String uuid, @RequestParam("method") Integer method, @RequestParam("account") String account) {
        // 校验uuid
        if (!UuidValidator.isValid(uuid)) {
            throw new GlobalException("UUID参数不合法");
        }
        // method and account are not checked here and go straight to the service with the UUID.
        forgetPwdService.sendCaptcha(method, uuid, account);
        // The endpoint returns true whenever the service call finishes without throwing.
        return R.success(true);
    }


    @PostMapping("/changePwd")
    @SysLog(value = "找回密码", type = 13)
    @ApiOperation(value = "找回密码", notes = "找回密码", produces = MediaType.IMAGE_JPEG_VALUE)
    public R<Boolean> changePwd(@RequestBody SysForgotPwdDto forgotPwdDto) {
        // 校验uuid
        if (!UuidValidator.isValid(forgotPwdDto.getUuid())) {
            throw new GlobalException("UUID参数不合法");
        }
        // 空密码视为弱密码
        if (StringUtils.isBlank(forgotPwdDto.getPassword())) {
            // The blank check runs first, so exist is never called with a null or whitespace-only
            // password.
            throw new GlobalException("不允许进行弱密码设置");
        }
        // 校验密码强度
        if (weakPwdLib.exist(forgotPwdDto.getPassword())) {
            throw new GlobalException("不允许进行弱密码设置");
        }
        // Reached only after the UUID, blank and weak-password checks have all passed.
        forgetPwdService.changePwd(forgotPwdDto);
        return R.success(true);
    }

}
