/*
 * Carries a login by SMS captcha. phone, terminal and captcha are all required in the Default
 * group. Unlike SysAccountLoginDTO, it has no uuid field.
 */
package com.solmeren.starter.common.module.login.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 手机号验证码登录参数
 */
@Data
public class SysPhoneLoginDTO implements Serializable {

    @ApiModelProperty(notes = "手机号")
    @NotBlank(message = "手机号不能为空")
    private String phone;

    @ApiModelProperty(notes = "登录端")
    @NotBlank(message = "登录端不能为空")
    private String terminal;

    @ApiModelProperty(notes = "验证码")
    @NotBlank(message = "验证码不能为空")
    private String captcha;
}
