/*
 * Returned after login with optional hints. weakPwd is a primitive boolean, so it defaults to
 * false and is never null.
 */
package com.solmeren.starter.common.module.login.vo;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 登录提示
 */
@Data
public class LoginTipVO implements Serializable {

    @ApiModelProperty(notes = "密码即将过期提示")
    private String pwdWillExpireTip;

    @ApiModelProperty(notes = "是否弱密码或默认密码")
    private boolean weakPwd;
}
