/*
 * An organisation code and a role code, bound from gc.starter.defaultUser.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class DefaultUser {

    private String orgCode;

    private String roleCode;
}
