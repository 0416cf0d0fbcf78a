/*
 * Filters pages of job logs by job, by start and end times given as text in yyyy-MM-dd HH:mm:ss,
 * and by success or failure.
 */
package com.solmeren.starter.plugins.quartz.service.dto;

import com.solmeren.starter.common.dto.SearchDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SysJobLogSearchDTO extends SearchDTO {

    private String jobId;

    /** yyyy-MM-dd HH:mm:ss */
    private String startTime;

    /** yyyy-MM-dd HH:mm:ss */
    private String endTime;

    /** 0：成功  1：失败 */
    private Integer status;
}
