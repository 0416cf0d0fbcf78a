/*
 * Carries a login by e-mail captcha. email, terminal and captcha are all required in the Default
 * group. Unlike SysAccountLoginDTO, it has no uuid field.
 */
package com.solmeren.starter.common.module.login.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 邮箱验证码登录参数
 */
@Data
public class SysEmailLoginDTO implements Serializable {

    @ApiModelProperty(notes = "邮箱")
    @NotBlank(message = "邮箱不能为空")
    private String email;

    @ApiModelProperty(notes = "登录端")
    @NotBlank(message = "登录端不能为空")
    private String terminal;

    @ApiModelProperty(notes = "验证码")
    @NotBlank(message = "验证码不能为空")
    private String captcha;
}
