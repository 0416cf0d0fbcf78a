/*
 * Carries a job's settings as sent to the XXL-JOB admin: which executor group runs it, how it is
 * scheduled, routed and retried, which handler or GLUE code runs with which parameter, its child
 * jobs, and whether its trigger is on.
 */
package com.solmeren.starter.plugins.xxl.job.common.dto;

import lombok.Data;

/**
 * A job as the admin takes it.
 */
@Data
public class XxlJobInfoDTO {
    private Integer id;

    private Integer jobGroup;

    private String jobDesc;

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

    private String childJobId;

    private Integer triggerStatus;
}
