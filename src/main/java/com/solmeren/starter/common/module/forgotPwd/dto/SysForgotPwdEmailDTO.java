/*
 * Carries a password reset by e-mail: the address, the new password and the captcha. All three are
 * @NotBlank with no group, so they are checked under the Default group.
 */
package com.solmeren.starter.common.module.forgotPwd.dto;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 邮箱找回密码参数
 */
@Data
public class SysForgotPwdEmailDTO implements Serializable {

    @ApiModelProperty(notes = "邮箱")
    @NotBlank(message = "邮箱不能为空")
    private String email;

    @ApiModelProperty(notes = "新密码")
    @NotBlank(message = "密码不能为空")
    private String password;

    @ApiModelProperty(notes = "验证码")
    @NotBlank(message = "验证码不能为空")
    private String captcha;
}
