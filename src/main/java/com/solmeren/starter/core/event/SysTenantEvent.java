/*
 * Spring application event for a tenant operation, giving the target tenant ID, the tenant ID to
 * copy from and an integer event type.
 */
package com.solmeren.starter.core.event;

import lombok.Data;

import org.springframework.context.ApplicationEvent;

/**
 * 租户操作事件
 */
@Data
public class SysTenantEvent extends ApplicationEvent {
    /**
     * 租户Id
     */
    private String tenantId;

    /**
     * 复制的租户Id
     */
    private String initFromTenantId;

    /**
     * 事件类型
     */
    private Integer eventType;

    /**
     * Each field is stored as passed, so any may be null; the source itself must not be null, as
     * ApplicationEvent rejects it.
     */
    public SysTenantEvent(Object source, String tenantId, String initFromTenantId, Integer eventType){
        super(source);
        this.tenantId = tenantId;
        this.initFromTenantId = initFromTenantId;
        this.eventType = eventType;
    }

}
