/*
 * Holds one audit log row for the response, with the request's user, module, URI, client IP and
 * elapsed time.
 */
package com.solmeren.starter.common.module.log.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import java.util.Date;
import lombok.Data;

/**
 * audit log row
 */
@Data
public class SysLogVO {

    private String id;

    private String username;

    private String realName;

    private String module;

    private String operation;

    private String params;

    private String clientIp;

    private String requestUri;

    private Integer type;

    private Integer state;

    private Long elapsedTime;

    /**
     * Written by Jackson as yyyy-MM-dd HH:mm:ss text in GMT+8.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    private Date createDate;
}
