/*
 * Values named after SuperEntity's filled columns, bound from gc.starter.defaultColumnValue.
 */
package com.solmeren.starter.common.config.bean;

import lombok.Data;

@Data
public class DefaultColumnValue {

    private String createBy;

    private String updateBy;

    private String tenantId;

    private String orgId;
}
