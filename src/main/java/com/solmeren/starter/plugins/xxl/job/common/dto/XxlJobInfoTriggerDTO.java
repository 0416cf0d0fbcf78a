package com.solmeren.starter.plugins.xxl.job.common.dto;

import lombok.Data;

/**
 * One run of a job now: its id, the parameter of this run and, when given, the machines to run it on.
 */
@Data
public class XxlJobInfoTriggerDTO {
    private Integer id;

    private String executorParam;

    private String addressList;
}
