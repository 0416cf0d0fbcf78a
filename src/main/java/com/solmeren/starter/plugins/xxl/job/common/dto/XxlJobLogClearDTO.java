package com.solmeren.starter.plugins.xxl.job.common.dto;

import lombok.Data;

/**
 * Which run logs to clear: executor and job (0: all); type 1..4 older than 1, 3, 6, 12 months, 5..8 all but the latest 1000, 10000, 30000, 100000, 9 all.
 */
@Data
public class XxlJobLogClearDTO {
    private Integer jobGroup;

    private Integer jobId;

    private Integer type;
}
