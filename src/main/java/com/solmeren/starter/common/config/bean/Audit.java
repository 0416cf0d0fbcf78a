/*
 * Two Integer day counts, bound from gc.starter.audit; each stays null when unset.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class Audit {

    private Integer notLoginDays;

    private Integer changeDays;
}
