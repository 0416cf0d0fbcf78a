/*
 * Asks for an SMS captcha. Only phone is required; fromType carries no constraint, so a null value
 * passes validation.
 */
package com.solmeren.starter.common.module.login.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 手机验证码获取参数; fromType: GlobalConst.Captcha.FromType
 */
@Data
public class SysPhoneCaptchaDTO implements Serializable {

    @ApiModelProperty(notes = "手机号")
    @NotBlank(message = "手机号不能为空")
    private String phone;

    @ApiModelProperty(notes = "用途: 1 登录, 2 注册, 3 找回密码")
    private Integer fromType;
}
