package com.solmeren.starter.core.vo;

import com.solmeren.starter.common.module.login.vo.LoginTipVO;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * The answer of a login or registration: the token and, for the password login, its tips.
 */
@Data
public class SysTokenVO implements Serializable {

    @ApiModelProperty(notes = "token")
    private String token;

    @ApiModelProperty(notes = "登录提示")
    private LoginTipVO tip;
}
