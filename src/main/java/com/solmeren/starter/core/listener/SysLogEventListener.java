/*
 * Persists operation-log events. Spring delivers each published SysLogEvent to onApplicationEvent,
 * which hands the event's log entity to the injected ISysLogService for saving. The listener is
 * registered when the property gc.starter.component.SysLogEventListener is absent or equals
 * SysLogEventListener, so another value disables it.
 */
package com.solmeren.starter.core.listener;

import com.solmeren.starter.core.event.SysLogEvent;
import com.solmeren.starter.core.service.ISysLogService;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 操作日志事件监听，入库
 *
 */
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysLogEventListener", havingValue = "SysLogEventListener", matchIfMissing = true)
public class SysLogEventListener implements ApplicationListener<SysLogEvent> {

    private static final Logger log = LoggerFactory.getLogger(SysLogEventListener.class);

    @Resource
    private ISysLogService logService;

    @PostConstruct
    public void init() {
        log.info("----------------------------------------");
        log.info("启动框架默认的日志事件监听器，默认持久化到数据库中，如有需要项目可进行配置持久化到其他中间件");
        log.info("----------------------------------------");
    }

    /**
     * 持久化日志信息
     *
     * @param event 操作日志事件
     */
    @Override
    @Async
    public void onApplicationEvent(SysLogEvent event) {
        // With @Async and async support enabled, the save runs on an executor thread, so the
        // publisher does not wait for it and does not see any exception it throws.
        logService.save(event.getLogEntity());
    }
}
