package com.solmeren.starter.plugins.xxl.job.common.entity;

import java.util.Date;

import lombok.Data;

/**
 * An executor: a row of the xxl-job admin's table xxl_job_group (read through the program's DataSource).
 */
@Data
public class XxlJobGroupEntity {
    private Integer id;

    private String appname;

    private String title;

    private Integer addressType;

    private String addressList;

    private Date updateTime;
}
