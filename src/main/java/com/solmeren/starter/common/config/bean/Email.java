/*
 * Mail server host, port, auth flag, sender, user and password, bound from gc.starter.email.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class Email {

    private String host;

    private Integer port;

    private Boolean auth;

    private String from;

    private String user;

    private String password;
}
