/*
 * Row of gc_user: identity and contact fields, status codes, login and password tracking dates,
 * and the error count. It also has a tenant manager flag and an Integer dataPermission.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_user")
public class SysUserEntity extends SuperEntity {

    private String username;

    private String password;

    private String nickname;

    private String realName;

    private String jobNumber;

    private String phone;

    private String email;

    private String officeTel;

    private String qq;

    private String wx;

    private String company;

    private String companyId;

    private String responsibility;

    private String address;

    private String idCard;

    /**
     * Integer code; GlobalConst.User.Status defines 0 LOCKED and 1 NORMAL.
     */
    private Integer status;

    /**
     * GlobalConst.User.Gender defines 1 MAN and 2 WOMAN.
     */
    private Integer gender;

    /**
     * GlobalConst.User.UsernameUpdated defines 0 NO and 1 YES.
     */
    private Integer usernameUpdated;

    private Integer weight;

    private Date lastLoginDate;

    private String lastLoginIp;

    private Date lastPwdUpdateDate;

    private Date pwdExpireDate;

    private Date lastPwdErrorDate;

    /**
     * Integer count kept beside lastPwdErrorDate; null until first set.
     */
    private Integer pwdErrorNum;

    private Boolean tenantManager;

    private Integer dataPermission;
}
