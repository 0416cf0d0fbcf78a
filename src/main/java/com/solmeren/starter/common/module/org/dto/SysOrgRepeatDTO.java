package com.solmeren.starter.common.module.org.dto;

import lombok.Data;

/**
 * duplicate check of an organisation field: name is the field, value its value
 */
@Data
public class SysOrgRepeatDTO {

    private String id;

    private String name;

    private String value;
}
