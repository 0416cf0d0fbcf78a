/*
 * Holds one dictionary for the response. Both dates are written by Jackson as yyyy-MM-dd HH:mm:ss
 * text in GMT+8, not as epoch numbers.
 */
package com.solmeren.starter.common.module.dict.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import java.util.Date;
import lombok.Data;

/**
 * dictionary
 */
@Data
public class SysDictVO {

    private String id;

    private String name;

    private String code;

    private String remark;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createDate;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date updateDate;
}
