package com.solmeren.starter.common.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * The signed-in user (minimal form of the data part: the members that the data layer reads).
 */
@Data
public class CurrentUserBase implements Serializable {

    private String id;

    private String tenantId;

    private String orgId;
}
