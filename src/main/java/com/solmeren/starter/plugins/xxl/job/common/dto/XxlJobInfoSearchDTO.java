package com.solmeren.starter.plugins.xxl.job.common.dto;

import com.solmeren.starter.common.dto.SearchDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The query of the job page: the executor (0 or none: all), the state (-1 or none: all); searchKey matches the job's description.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class XxlJobInfoSearchDTO extends SearchDTO {
    private Integer jobGroup;

    private Integer triggerStatus;
}
