package com.solmeren.starter.common.module.dict.dto;

import com.solmeren.starter.common.dto.SearchDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * page query of the items of a dictionary
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SysDictItemSearchDTO extends SearchDTO {

    private String dictCode;
}
