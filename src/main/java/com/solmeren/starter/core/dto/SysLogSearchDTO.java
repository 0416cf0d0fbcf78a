package com.solmeren.starter.core.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of audit logs, times as yyyy-MM-dd HH:mm:ss
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysLogSearchDTO extends SearchDTO {

    private String startTime;

    private String endTime;

    private Integer type;

    private Integer state;
}
