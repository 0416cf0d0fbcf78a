package com.solmeren.starter.plugins.xxl.job.common.dto;

import lombok.Data;

/**
 * An executor as the admin takes it: addressType 0 registers its machines itself, 1 takes addressList (comma-separated).
 */
@Data
public class XxlJobGroupDTO {
    private Integer id;

    private String appname;

    private String title;

    private Integer addressType;

    private String addressList;
}
