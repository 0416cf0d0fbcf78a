package com.solmeren.starter.core.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 找回密码参数: the uuid that /sys/forgotPwd/sendCaptcha was called with, the code it sent and the new password.
 */
@Data
public class SysForgotPwdDto implements Serializable {

    @ApiModelProperty(notes = "发送验证码时的uuid")
    private String uuid;

    @ApiModelProperty(notes = "验证码")
    private String captcha;

    @ApiModelProperty(notes = "新密码")
    private String password;
}
