/*
 * Login strategy number and allowed terminal names from gc.starter.login; 1 is GlobalConst's
 * MULTI_TERMINAL.
 */
package com.solmeren.starter.common.config.bean;

import java.util.Set;

import lombok.Data;

@Data
public class Login {

    private int loginStrategy;

    private Set<String> allowedTerminal;
}
