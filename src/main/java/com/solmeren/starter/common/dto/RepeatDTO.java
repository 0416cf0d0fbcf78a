package com.solmeren.starter.common.dto;

import lombok.Data;

/**
 * A repeat check: is the value of the field named taken by a row other than id.
 */
@Data
public class RepeatDTO {

    private String id;

    private String name;

    private String value;

    private String tenantId;
}
