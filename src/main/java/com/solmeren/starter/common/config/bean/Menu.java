/*
 * Role codes bound from gc.starter.menu.autoAppendRoleCodes; null when unset.
 */
package com.solmeren.starter.common.config.bean;

import java.util.Set;

import lombok.Data;

@Data
public class Menu {

    private Set<String> autoAppendRoleCodes;
}
