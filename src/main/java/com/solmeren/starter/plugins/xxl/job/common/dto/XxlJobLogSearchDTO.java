package com.solmeren.starter.plugins.xxl.job.common.dto;

import com.solmeren.starter.common.dto.SearchDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The query of the run log page: the executor and the job (0 or none: all), the state (1 success, 2 failure, 3 running, -1 or none: all).
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class XxlJobLogSearchDTO extends SearchDTO {
    private Integer jobGroup;

    private Integer jobId;

    private Integer logStatus;
}
