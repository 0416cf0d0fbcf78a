/*
 * Asks for an e-mail captcha. Only email is required; fromType carries no constraint, so a null
 * value passes validation.
 */
package com.solmeren.starter.common.module.login.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 邮箱验证码获取参数; fromType: GlobalConst.Captcha.FromType
 */
@Data
public class SysEmailCaptchaDTO implements Serializable {

    @ApiModelProperty(notes = "邮箱")
    @NotBlank(message = "邮箱不能为空")
    private String email;

    @ApiModelProperty(notes = "用途: 1 登录, 2 注册, 3 找回密码")
    private Integer fromType;
}
