/*
 * Holds one user for the response. It has the profile fields, the resolved gender, organisation,
 * role and post names beside their codes and ids, the login and password dates, and the id lists
 * of roles, posts and organisations. It carries no password.
 */
package com.solmeren.starter.common.module.user.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import java.util.Date;
import java.util.List;
import lombok.Data;

/**
 * user
 */
@Data
public class SysUserVO {

    private String id;

    private String username;

    private String nickname;

    private String realName;

    private String jobNumber;

    private String email;

    private String phone;

    private String officeTel;

    private String qq;

    private String wx;

    private String company;

    private String companyId;

    private String responsibility;

    private String address;

    private String idCard;

    private Integer gender;

    private String genderName;

    private Integer status;

    private String orgId;

    private String orgName;

    private Integer weight;

    private String tenantId;

    /**
     * Every Date here is written by Jackson as yyyy-MM-dd HH:mm:ss text in GMT+8, so clients see
     * the same clock whatever the server's zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date lastLoginDate;

    private String lastLoginIp;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date lastPwdUpdateDate;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date pwdExpireDate;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createDate;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateDate;

    private List<String> roleIdList;

    private List<String> postIdList;

    private List<String> belongOrgIdList;

    private List<String> manageOrgIdList;

    /**
     * roleName and postName are single strings, even though the id lists above let a user hold
     * several roles and posts.
     */
    private String roleName;

    private String postName;
}
