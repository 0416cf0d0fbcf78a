/*
 * Carries a registration by e-mail captcha. email and captcha are checked only under the Insert
 * group, while terminal has no group and is checked under Default. Validating just Insert
 * therefore skips terminal.
 */
package com.solmeren.starter.common.module.register.dto;

import com.solmeren.starter.common.validator.group.Insert;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 邮箱注册参数
 */
@Data
public class SysRegEmailDTO implements Serializable {

    @ApiModelProperty(notes = "邮箱")
    @NotBlank(message = "邮箱不能为空", groups = Insert.class)
    private String email;

    @ApiModelProperty(notes = "验证码")
    @NotBlank(message = "验证码不能为空", groups = Insert.class)
    private String captcha;

    @ApiModelProperty(notes = "登录端")
    @NotBlank(message = "登录端不能为空")
    private String terminal;
}
