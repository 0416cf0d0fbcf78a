package com.solmeren.starter.common.module.login.cache;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A signed-in token as the token cache holds it, under its token id.
 */
@Data
public class SysTokenCache implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String token;

    private String realName;

    private String browserName;

    private String deviceName;

    private String userAgent;

    private String ip;

    private Date createDate;

    private Date updateDate;

    private Date deadDate;

    /** the time left, as the online list shows it */
    private String expireTime;
}
