package com.solmeren.starter.plugins.xxl.job.common.dto;

import lombok.Data;

/**
 * A schedule (type CRON, FIX_RATE) whose next trigger times are asked for.
 */
@Data
public class XxlJobInfoNextDTO {
    private String scheduleType;

    private String scheduleConf;
}
