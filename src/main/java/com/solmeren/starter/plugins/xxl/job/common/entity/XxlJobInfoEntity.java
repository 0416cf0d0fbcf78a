/*
 * Holds one job row as getAllJobs reads it: BeanPropertyRowMapper fills each field from the column
 * whose name matches the field name, either directly or with camel case turned into underscores.
 */
package com.solmeren.starter.plugins.xxl.job.common.entity;

import java.util.Date;

import lombok.Data;

/**
 * A job: a row of the xxl-job admin's table xxl_job_info (read through the program's DataSource).
 */
@Data
public class XxlJobInfoEntity {
    private Integer id;

    private Integer jobGroup;

    private String jobDesc;

    private Date addTime;

    private Date updateTime;

    private String author;

    private String alarmEmail;

    private String scheduleType;

    private String scheduleConf;

    private String misfireStrategy;

    private String executorRouteStrategy;

    private String executorHandler;

    private String executorParam;

    private String executorBlockStrategy;

    private Integer executorTimeout;

    private Integer executorFailRetryCount;

    private String glueType;

    private String glueSource;

    private String glueRemark;

    private Date glueUpdatetime;

    /**
     * Filled only through the alias child_jobid AS childJobId in getAllJobs, because the
     * underscore rule looks for a column child_job_id.
     */
    private String childJobId;

    private Integer triggerStatus;

    private Long triggerLastTime;

    private Long triggerNextTime;
}
