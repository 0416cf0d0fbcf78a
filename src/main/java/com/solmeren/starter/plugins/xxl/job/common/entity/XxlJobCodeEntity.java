package com.solmeren.starter.plugins.xxl.job.common.entity;

import java.util.Date;

import lombok.Data;

/**
 * A saved version of a job's GLUE code: a row of the xxl-job admin's table xxl_job_logglue (read through the program's DataSource).
 */
@Data
public class XxlJobCodeEntity {
    private Integer id;

    private Integer jobId;

    private String glueType;

    private String glueSource;

    private String glueRemark;

    private Date addTime;

    private Date updateTime;
}
