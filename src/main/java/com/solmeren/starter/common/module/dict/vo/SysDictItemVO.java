/*
 * Holds one dictionary item for the response.
 */
package com.solmeren.starter.common.module.dict.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import java.util.Date;
import lombok.Data;

/**
 * dictionary item
 */
@Data
public class SysDictItemVO {

    private String id;

    private String dictCode;

    private String name;

    private String value;

    private String remark;

    private Integer orderNum;

    private Integer status;

    /**
     * Jackson writes this date as text in the given pattern, always in the GMT+8 zone whatever the
     * server's zone.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createDate;
}
