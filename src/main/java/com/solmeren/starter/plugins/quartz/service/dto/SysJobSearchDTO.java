/*
 * Filters the job page by job type, in addition to whatever SearchDTO already carries.
 */
package com.solmeren.starter.plugins.quartz.service.dto;

import com.solmeren.starter.common.dto.SearchDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class SysJobSearchDTO extends SearchDTO {

    /** 任务类型，见 GlobalConst.Schedule.Type */
    private Integer type;
}
