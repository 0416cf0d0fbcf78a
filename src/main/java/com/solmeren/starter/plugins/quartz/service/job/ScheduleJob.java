/*
 * Quartz entry point for scheduled jobs. It reads the job's JSON from the merged job data and runs
 * the job through ScheduleRunnable on a shared daemon thread pool. It then writes one
 * SysJobLogEntity recording duration, status and any error. The Quartz thread blocks on
 * future.get(), so an exception thrown inside the task reaches the catch here wrapped in an
 * ExecutionException.
 */
package com.solmeren.starter.plugins.quartz.service.job;

import com.alibaba.fastjson.JSON;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobLogEntity;
import com.solmeren.starter.plugins.quartz.service.service.ISysJobLogService;

import java.util.Date;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.quartz.QuartzJobBean;

/**
 * 定时任务，通过cron表达式来定时调用对应的方法
 *
 */
public class ScheduleJob extends QuartzJobBean {
    private static final Logger log = LoggerFactory.getLogger(ScheduleJob.class);

    private Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Static, so every ScheduleJob instance shares one pool of 100 core threads; the threads are
     * daemons, so they never keep the JVM alive on their own.
     */
    private static ScheduledExecutorService service = new ScheduledThreadPoolExecutor(
            100,
            new BasicThreadFactory.Builder().namingPattern("quartz-job-schedule-pool-%d").daemon(true).build()
    );


    @Override
    protected void executeInternal(JobExecutionContext context) throws JobExecutionException {
        // The value's toString must be the job's JSON, because the next line parses it back into a
        // SysJobEntity.
        Object jobData = context.getMergedJobDataMap().get("JOB_PARAM_KEY");
        SysJobEntity scheduleJob = JSON.parseObject(jobData.toString(), SysJobEntity.class);
        if (scheduleJob == null) {
            logger.error("任务执行失败，未知任务信息");
            return;
        }
        // The log copies the job's target fields, so each record shows what this run executed
        // independently of the job row.
        SysJobLogEntity jobLog = new SysJobLogEntity();
        jobLog.setJobId(scheduleJob.getId());
        jobLog.setType(scheduleJob.getType());
        jobLog.setClassName(scheduleJob.getClassName());
        jobLog.setBeanName(scheduleJob.getBeanName());
        jobLog.setHttpUrl(scheduleJob.getHttpUrl());
        jobLog.setFunctions(scheduleJob.getFunctions());
        jobLog.setMethodName(scheduleJob.getMethodName());
        jobLog.setParams(scheduleJob.getParams());
        jobLog.setCreateDate(new Date());
        jobLog.setCreateBy(scheduleJob.getCreateBy());
        jobLog.setOrgId(scheduleJob.getOrgId());
        jobLog.setTenantId(scheduleJob.getTenantId());
        long startTime = System.currentTimeMillis();
        try {
            logger.info("任务准备执行，任务ID：" + scheduleJob.getId());
            //执行任务
            ScheduleRunnable task = new ScheduleRunnable(scheduleJob);
            Future<?> future = service.submit(task);
            // Blocks until the task finishes; a failure inside ScheduleRunnable arrives as an
            // ExecutionException and marks the run failed in the catch block.
            future.get();
            long times = System.currentTimeMillis() - startTime;
            // Elapsed wall time in milliseconds, including any wait in the pool queue; for
            // example, a run that takes 1.5 seconds is stored as 1500.
            jobLog.setTimes((int)times);
            //任务状态    0：成功    1：失败
            jobLog.setStatus(0);
            logger.info("任务执行完毕，任务ID：" + scheduleJob.getId() + "  总共耗时：" + times + "毫秒");
        } catch (Exception e) {
            logger.error("任务执行失败，任务ID：" + scheduleJob.getId(), e);

            //任务执行总时长
            long times = System.currentTimeMillis() - startTime;
            jobLog.setTimes((int)times);
            //任务状态    0：成功    1：失败
            jobLog.setStatus(1);
            // Only the first 2000 characters of the exception text are stored.
            jobLog.setError(StringUtils.substring(e.toString(), 0, 2000));
        } finally {
            jobLog.setCreateBy(scheduleJob.getCreateBy());
            // The log service is looked up from the Spring context at save time; when the lookup
            // yields null, the record is not saved.
            ISysJobLogService logService = SpringContextUtils.getBean(ISysJobLogService.class);
            if (logService != null) {
                logService.save(jobLog);
            }
        }
    }
}
