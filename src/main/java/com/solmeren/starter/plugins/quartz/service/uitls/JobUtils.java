/*
 * Every operation goes through call, which logs a SchedulerException and rethrows it as a
 * GlobalException that names the action. Create, update, pause and resume all find the job and its
 * trigger by the job's id. The job is stored as JSON on the trigger, and run sends a fresh JSON
 * copy in its own data map, so that run gets the entity exactly as passed in.
 */
package com.solmeren.starter.plugins.quartz.service.uitls;

import com.alibaba.fastjson.JSON;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;
import com.solmeren.starter.plugins.quartz.service.job.ScheduleJob;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务在 Quartz 上的创建、修改、删除、立即执行、暂停与恢复。
 * 任务与触发器以任务ID为键，任务的JSON放在 ScheduleJob 读取的 JOB_PARAM_KEY 下。
 */
public class JobUtils {
    private static final Logger log = LoggerFactory.getLogger(JobUtils.class);

    private static final String JOB_PARAM_KEY = "JOB_PARAM_KEY";

    /** 任务状态：暂停 */
    private static final Integer PAUSE = 1;

    private interface SchedulerCall {
        void call() throws SchedulerException;
    }

    private static void call(String action, String jobId, SchedulerCall call) {
        try {
            call.call();
        } catch (SchedulerException e) {
            log.error("{}定时任务失败，任务ID：{}", action, jobId, e);
            throw new GlobalException(action + "定时任务失败：" + e.getMessage());
        }
    }

    private static CronTrigger cronTrigger(SysJobEntity job) {
        // With the do-nothing misfire instruction, firings missed while the scheduler was down are
        // skipped and the job waits for the next cron time. An invalid cron expression makes
        // cronSchedule throw an unchecked exception, which passes through call without being
        // wrapped.
        return TriggerBuilder.newTrigger().withIdentity(TriggerKey.triggerKey(job.getId()))
                .withSchedule(CronScheduleBuilder.cronSchedule(job.getCronExpression()).withMisfireHandlingInstructionDoNothing())
                .usingJobData(JOB_PARAM_KEY, JSON.toJSONString(job))
                .build();
    }

    public static void createScheduleJob(Scheduler scheduler, SysJobEntity job) {
        call("创建", job.getId(), () -> scheduler.scheduleJob(
                JobBuilder.newJob(ScheduleJob.class).withIdentity(JobKey.jobKey(job.getId())).build(), cronTrigger(job)));
    }

    public static void updateScheduleJob(Scheduler scheduler, SysJobEntity job) {
        // rescheduleJob replaces the trigger that has the same key, so both the cron and the job
        // JSON stored on it are refreshed.
        call("更新", job.getId(), () -> scheduler.rescheduleJob(TriggerKey.triggerKey(job.getId()), cronTrigger(job)));
        // 新触发器处于正常状态，暂停中的任务要保持暂停
        if (PAUSE.equals(job.getStatus())) {
            pauseJob(scheduler, job.getId());
        }
    }

    public static void deleteScheduleJob(Scheduler scheduler, String jobId) {
        // Quartz removes the job's triggers along with the job.
        call("删除", jobId, () -> scheduler.deleteJob(JobKey.jobKey(jobId)));
    }

    public static void run(Scheduler scheduler, SysJobEntity job) {
        JobDataMap dataMap = new JobDataMap();
        dataMap.put(JOB_PARAM_KEY, JSON.toJSONString(job));
        // Fires the job once right away, outside its cron schedule. The data map carries the
        // current entity as JSON, so this run uses the latest fields.
        call("执行", job.getId(), () -> scheduler.triggerJob(JobKey.jobKey(job.getId()), dataMap));
    }

    public static void pauseJob(Scheduler scheduler, String jobId) {
        call("暂停", jobId, () -> scheduler.pauseJob(JobKey.jobKey(jobId)));
    }

    public static void resumeJob(Scheduler scheduler, String jobId) {
        call("恢复", jobId, () -> scheduler.resumeJob(JobKey.jobKey(jobId)));
    }
}
