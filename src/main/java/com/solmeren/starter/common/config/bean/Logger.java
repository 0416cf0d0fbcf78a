/*
 * A single enable flag bound from gc.starter.logger; it stays null when unset.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class Logger {

    private Boolean enable;
}
