/*
 * Default password and numeric limits from gc.starter.password; each Integer stays null when
 * unset.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class Password {

    private String defaultPwd;

    private Integer noticeDate;

    private Integer expireDate;

    private Integer inputErrorPasswordTime;

    private Integer errorPasswordNum;

    private Integer lockTime;
}
