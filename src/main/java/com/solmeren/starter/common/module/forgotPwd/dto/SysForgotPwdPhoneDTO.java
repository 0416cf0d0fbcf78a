/*
 * Carries a password reset by phone: the number, the new password and the captcha. All three are
 * @NotBlank with no group, so they are checked under the Default group.
 */
package com.solmeren.starter.common.module.forgotPwd.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 手机号找回密码参数
 */
@Data
public class SysForgotPwdPhoneDTO implements Serializable {

    @ApiModelProperty(notes = "手机号")
    @NotBlank(message = "手机号不能为空")
    private String phone;

    @ApiModelProperty(notes = "新密码")
    @NotBlank(message = "密码不能为空")
    private String password;

    @ApiModelProperty(notes = "验证码")
    @NotBlank(message = "验证码不能为空")
    private String captcha;
}
