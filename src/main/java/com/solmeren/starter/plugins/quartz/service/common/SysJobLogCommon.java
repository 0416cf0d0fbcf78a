/*
 * Holds the fields of one job-run record: the job's id, type and target fields, plus the outcome
 * as a status, the elapsed milliseconds and any failure message. It is shared by the log entity
 * and its VO.
 */
package com.solmeren.starter.plugins.quartz.service.common;

import com.solmeren.starter.common.entity.SuperEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 定时任务日志的字段，实体与VO共用
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class SysJobLogCommon extends SuperEntity {

    private String jobId;

    private Integer type;

    private String className;

    private String beanName;

    private String httpUrl;

    private String functions;

    private String methodName;

    private String params;

    /** 任务状态  0：成功  1：失败 */
    private Integer status;

    /** 耗时(毫秒) */
    private Integer times;

    /** 失败信息 */
    private String error;
}
