package com.solmeren.starter.plugins.xxl.job.common.dto;

import com.solmeren.starter.common.dto.SearchDTO;

/**
 * The query of the executor page; searchKey matches the executor's name.
 */
public class XxlJobGroupSearchDTO extends SearchDTO {
}
