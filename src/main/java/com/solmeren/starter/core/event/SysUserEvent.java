/*
 * Spring ApplicationEvent for a change to a user, with Lombok @Data accessors for the user id and
 * the event type.
 */
package com.solmeren.starter.core.event;

import lombok.Data;

import org.springframework.context.ApplicationEvent;

/**
 * 用户操作事件: 1 新增, 2 更新, 3 删除
 */
@Data
public class SysUserEvent extends ApplicationEvent {
    /**
     * 用户Id
     */
    private String userId;

    /**
     * 事件类型
     */
    private Integer eventType;

    public SysUserEvent(Object source, String userId, Integer eventType) {
        // A null source makes EventObject throw IllegalArgumentException before either field is
        // set.
        super(source);
        this.userId = userId;
        this.eventType = eventType;
    }

}
