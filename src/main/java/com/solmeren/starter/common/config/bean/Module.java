/*
 * The module code configured under gc.starter.module.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class Module {

    private String moduleCode;
}
