package com.solmeren.starter.plugins.xxl.job.common.dto;

import lombok.Data;

/**
 * The log text of a run, from the given line on.
 */
@Data
public class XxlJobLogCatDTO {
    private Long logId;

    private Integer fromLineNum;
}
