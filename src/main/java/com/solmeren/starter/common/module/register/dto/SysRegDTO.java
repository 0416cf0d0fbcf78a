/*
 * Carries an account-and-password registration. Only terminal is in the Default group: username
 * and password are checked under Insert, uuid under Uuid and captcha under Captcha. A caller must
 * name each group it wants checked.
 */
package com.solmeren.starter.common.module.register.dto;

import com.solmeren.starter.common.validator.group.Captcha;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Uuid;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * 账号密码注册参数; username and password go on to SysUserDTO
 */
@Data
public class SysRegDTO implements Serializable {

    @ApiModelProperty(notes = "账号")
    @NotBlank(message = "账号不能为空", groups = Insert.class)
    private String username;

    @ApiModelProperty(notes = "密码")
    @NotBlank(message = "密码不能为空", groups = Insert.class)
    private String password;

    @ApiModelProperty(notes = "登录端")
    @NotBlank(message = "登录端不能为空")
    private String terminal;

    /**
     * Kept in a separate group from captcha, so one can be checked without the other.
     */
    @ApiModelProperty(notes = "验证码标识")
    @NotBlank(message = "uuid不能为空", groups = Uuid.class)
    private String uuid;

    @ApiModelProperty(notes = "验证码")
    @NotBlank(message = "验证码不能为空", groups = Captcha.class)
    private String captcha;
}
