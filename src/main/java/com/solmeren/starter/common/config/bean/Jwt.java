/*
 * JWT algorithm, secret, issuer, expiration and token key from gc.starter.jwt; storeStrategy binds
 * by enum constant name, NONE or CACHE.
 */
package com.solmeren.starter.common.config.bean;

import com.solmeren.starter.common.constant.GlobalConst;

import lombok.Data;

@Data
public class Jwt {

    private String alg;

    private String secret;

    private String issuer;

    private Integer expiration;

    private GlobalConst.Jwt.StoreStrategy storeStrategy;

    public String tokenKey;
}
