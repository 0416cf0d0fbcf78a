/*
 * Row of gc_log, one per call of a SysLog-annotated handler, with request, client, user, outcome
 * and timing columns.
 */
package com.solmeren.starter.common.entity;

import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 操作日志
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("gc_log")
public class SysLogEntity extends SuperEntity {

    private String operation;

    private Integer type;

    private String module;

    private String method;

    private String params;

    private String browserName;

    private String deviceName;

    private String userAgent;

    private String clientIp;

    private String requestUri;

    private String requestMethod;

    private String queryString;

    private String username;

    private String realName;

    /**
     * Every new object starts at 2, so a row saved without setting state stores 2.
     */
    private Integer state = 2;

    private String exception;

    private Long elapsedTime;
}
