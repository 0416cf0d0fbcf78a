/*
 * Spring application event carrying one system log record to listeners; the source-only
 * constructor leaves that record null.
 */
package com.solmeren.starter.core.event;

import com.solmeren.starter.common.entity.SysLogEntity;
import lombok.Data;

import org.springframework.context.ApplicationEvent;

@Data
public class SysLogEvent extends ApplicationEvent {
    private SysLogEntity logEntity;

    public SysLogEvent(Object source){
        super(source);
    }

    public SysLogEvent(Object source, SysLogEntity logEntity) {
        super(source);
        this.logEntity = logEntity;

    }
}
