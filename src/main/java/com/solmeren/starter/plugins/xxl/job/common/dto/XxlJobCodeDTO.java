package com.solmeren.starter.plugins.xxl.job.common.dto;

import lombok.Data;

/**
 * A job's GLUE code: id is the job's id; glueSource and glueRemark are the version to save.
 */
@Data
public class XxlJobCodeDTO {
    private Integer id;

    private String glueSource;

    private String glueRemark;
}
