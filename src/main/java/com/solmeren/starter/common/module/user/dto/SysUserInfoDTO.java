/*
 * Carries the signed-in user's own profile changes. It has no id, status, weight, organisation or
 * role fields, and no validation constraints at all.
 */
package com.solmeren.starter.common.module.user.dto;

import lombok.Data;

/**
 * own profile to update
 */
@Data
public class SysUserInfoDTO {

    private String username;

    private String password;

    private String nickname;

    private String realName;

    private String jobNumber;

    private String email;

    private String phone;

    private String officeTel;

    private String qq;

    private String wx;

    private String company;

    private String responsibility;

    private String address;

    private String idCard;
}
