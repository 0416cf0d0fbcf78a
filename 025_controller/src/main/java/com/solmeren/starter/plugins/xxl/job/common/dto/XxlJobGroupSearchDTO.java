package com.solmeren.starter.plugins.xxl.job.common.dto;

import com.solmeren.starter.common.dto.SearchDTO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The query of the executor page; searchKey matches the executor's name.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class XxlJobGroupSearchDTO extends SearchDTO {
}
