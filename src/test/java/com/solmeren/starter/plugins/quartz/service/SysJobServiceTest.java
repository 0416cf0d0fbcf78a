/*
 * Drives ISysJobService and ISysJobLogService against the running Quartz Scheduler and checks both
 * the stored rows and the scheduler's trigger state. job(), springBeanJob() and httpJob() build
 * jobs with a cron that does not fire during a run, so a job runs only when start() is called, and
 * the tests wait on the log rows of those runs. runOnce() chains add, start, a wait for the log
 * row and delete. delete() first waits for Quartz to drop start()'s one-off trigger, and await()
 * polls a condition for up to 20 s.
 */
package com.solmeren.starter.plugins.quartz.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.plugins.quartz.service.dto.SysJobLogSearchDTO;
import com.solmeren.starter.plugins.quartz.service.dto.SysJobSearchDTO;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobLogEntity;
import com.solmeren.starter.plugins.quartz.service.job.JavaBeanJob;
import com.solmeren.starter.plugins.quartz.service.service.ISysJobLogService;
import com.solmeren.starter.plugins.quartz.service.service.ISysJobService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerKey;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the Quartz plugin through its services, on the running scheduler.
 */
class SysJobServiceTest extends AbstractServerTest {

    /**
     * A fixed moment far ahead, so a job built with it fires during a test only when started by
     * hand.
     */
    private static final String NEVER = "0 0 0 1 1 ? 2099";
    /**
     * Fires every second; it is used where a pause has to be shown to hold.
     */
    private static final String EVERY_SECOND = "0/1 * * * * ?";

    @Resource
    private ISysJobService jobService;
    @Resource
    private ISysJobLogService jobLogService;
    @Resource
    private Scheduler scheduler;

    @Test
    void jobIsScheduledUpdatedPausedResumedRunOnceListedAndDeleted() throws Exception {
        SysJobEntity job = springBeanJob("springBeanJob", "noParam", null);
        job.setRemark("lifecycle-" + UUID.randomUUID());
        jobService.add(job);
        // The trigger is keyed by the job's id, which add() fills in on the entity.
        TriggerKey key = TriggerKey.triggerKey(job.getId());
        assertEquals(NEVER, ((CronTrigger) scheduler.getTrigger(key)).getCronExpression());
        assertEquals(Trigger.TriggerState.NORMAL, scheduler.getTriggerState(key));

        SysJobSearchDTO search = new SysJobSearchDTO();
        search.setSearchKey(job.getRemark());
        search.setType(GlobalConst.Schedule.Type.SPRING_BEAN);
        // Searching by the unique remark and the Spring bean type returns only this job; the same
        // search with the HTTP type returns none.
        assertEquals(List.of(job.getId()), ids(jobService.getPage(search).getList()));
        search.setType(GlobalConst.Schedule.Type.HTTP);
        assertTrue(jobService.getPage(search).getList().isEmpty());

        jobService.start(job.getId());
        // start() fires the job at once despite the cron. Log status 0 marks success and 1 a
        // failure, as the later tests show.
        assertEquals(0, awaitLogs(job.getId(), 1).get(0).getStatus());

        jobService.pause(job.getId());
        // Pausing sets the job row's status to 1 and the trigger to PAUSED; run() later sets them
        // back to 0 and NORMAL.
        assertEquals(1, jobService.getById(job.getId()).getStatus());
        assertEquals(Trigger.TriggerState.PAUSED, scheduler.getTriggerState(key));

        // a paused job keeps its pause when its cron changes, and does not fire
        SysJobEntity changed = jobService.getById(job.getId());
        changed.setCronExpression(EVERY_SECOND);
        jobService.update(changed);
        assertEquals(EVERY_SECOND, ((CronTrigger) scheduler.getTrigger(key)).getCronExpression());
        assertEquals(Trigger.TriggerState.PAUSED, scheduler.getTriggerState(key));
        // With a one-second cron, 2.5 s would give two runs if the pause were lost; the count
        // staying at 1 shows none happened.
        TimeUnit.MILLISECONDS.sleep(2500);
        assertEquals(1, logs(job.getId()).size());

        jobService.run(job.getId());
        assertEquals(0, jobService.getById(job.getId()).getStatus());
        assertEquals(Trigger.TriggerState.NORMAL, scheduler.getTriggerState(key));
        // After run() resumes the every-second trigger, the cron itself produces the third log
        // row, with no manual start.
        awaitLogs(job.getId(), 3);

        jobService.deleteById(job.getId());
        assertFalse(scheduler.checkExists(JobKey.jobKey(job.getId())));
        assertNull(jobService.getById(job.getId()));
    }

    @Test
    void addRefusesAJobWithoutTheFieldsOfItsKindOrWithABadCron() {
        SysJobEntity job = httpJob(GlobalConst.Schedule.HttpType.SYNC, GlobalConst.Schedule.HttpMethod.GET, null);
        job.setHttpUrl(null);
        job.setRemark("invalid-" + UUID.randomUUID());
        // The missing URL fails the field check with GlobalException; the bad cron below fails
        // with a broader RuntimeException.
        assertThrows(GlobalException.class, () -> jobService.add(job));
        // a cron that Quartz refuses rolls the saved row back
        job.setHttpUrl("http://127.0.0.1/");
        job.setCronExpression("not a cron");
        assertThrows(RuntimeException.class, () -> jobService.add(job));
        assertEquals(0, jobService.count(new LambdaQueryWrapper<SysJobEntity>().eq(SysJobEntity::getRemark, job.getRemark())));
    }

    @Test
    void beanJobsRunByNameAndAMissingBeanOrMethodLeavesAFailure() throws Exception {
        SysJobEntity javaBean = job(GlobalConst.Schedule.Type.JAVA_BEAN);
        javaBean.setClassName(JavaBeanJob.class.getName());
        javaBean.setMethodName("haveParam");
        javaBean.setParams("p");
        assertEquals(0, runOnce(javaBean).getStatus());

        SysJobLogEntity slept = runOnce(springBeanJob("springBeanJob", "sleep", "1"));
        assertEquals(0, slept.getStatus());
        // Times is in milliseconds: the sleep method given "1" must take at least 1000 of them.
        assertTrue(slept.getTimes() >= 1000, "time taken: " + slept.getTimes());

        SysJobLogEntity noBean = runOnce(springBeanJob("noSuchBean", "noParam", null));
        assertEquals(1, noBean.getStatus());
        // A bean name that does not resolve shows up in the log's error text and status, not as an
        // exception from start().
        assertTrue(noBean.getError().contains("反射失败"), noBean.getError());

        // Clearing the id lets add() save the entity as a new job, since runOnce has already
        // deleted the row that id named.
        javaBean.setId(null);
        javaBean.setMethodName("noSuchMethod");
        assertEquals(1, runOnce(javaBean).getStatus());
    }

    @Test
    void httpJobsCallTheirUrlSyncAndAsyncWithAndWithoutHeaders() throws Exception {
        BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records method, X-Job header and body as one line and answers 200 with no
        // body. A missing header prints as null and the GET body is empty, which gives two
        // expected lines their trailing space.
        server.createContext("/hook", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            calls.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Job") + " " + body);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hook";
        String header = "[{\"name\":\"X-Job\",\"value\":\"h\"}]";
        try {
            // Each row holds HTTP type, method, header JSON and the expected recorded line; the
            // expected lines show method 2 as POST.
            Object[][] cases = {
                    {GlobalConst.Schedule.HttpType.SYNC, GlobalConst.Schedule.HttpMethod.GET, header, "GET h "},
                    {GlobalConst.Schedule.HttpType.SYNC, 2, null, "POST null {\"a\":1}"},
                    {GlobalConst.Schedule.HttpType.ASYNC, GlobalConst.Schedule.HttpMethod.GET, null, "GET null "},
                    {GlobalConst.Schedule.HttpType.ASYNC, 2, header, "POST h {\"a\":1}"},
            };
            for (Object[] c : cases) {
                SysJobEntity job = httpJob((Integer) c[0], (Integer) c[1], (String) c[2]);
                job.setHttpUrl(url);
                assertEquals(0, runOnce(job).getStatus());
                // The wait of up to 10 s covers the async cases, whose call may reach the server
                // after the log row is written.
                assertEquals(c[3], calls.poll(10, TimeUnit.SECONDS));
            }
        } finally {
            // Stopping in finally frees the port even when a case fails.
            server.stop(0);
        }
    }

    @Test
    void functionJobRunsItsScriptAndAScriptThatDoesNotCompileFails() throws Exception {
        SysJobEntity job = job(GlobalConst.Schedule.Type.FUNCTION);
        // The script sets a system property so that the test can see from outside that it ran.
        job.setFunctions("System.setProperty('gc.quartz.function', 'ran')");
        assertEquals(0, runOnce(job).getStatus());
        assertEquals("ran", System.getProperty("gc.quartz.function"));

        job.setId(null);
        // The script is left incomplete so it cannot compile, and the run is logged as failed.
        job.setFunctions("def x = ");
        assertEquals(1, runOnce(job).getStatus());
    }

    @Test
    void logsArePagedByJobTimeAndStatusAndDeleted() throws Exception {
        SysJobEntity job = springBeanJob("springBeanJob", "noParam", null);
        jobService.add(job);
        jobService.start(job.getId());
        awaitLogs(job.getId(), 1);
        jobService.start(job.getId());
        List<SysJobLogEntity> logs = awaitLogs(job.getId(), 2);
        // The job is deleted before its logs are searched, so the log rows must outlast the job.
        delete(job);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A window of one hour either side of now holds both runs.
        String hourAgo = format.format(new Date(System.currentTimeMillis() - 3600_000));
        String inAnHour = format.format(new Date(System.currentTimeMillis() + 3600_000));
        SysJobLogSearchDTO search = new SysJobLogSearchDTO();
        search.setJobId(job.getId());
        search.setStartTime(hourAgo);
        search.setEndTime(inAnHour);
        assertEquals(2, jobLogService.getPage(search).getList().size());
        // Each later search changes the status or one bound so that no row matches: failed status,
        // a start after both runs, an end before both.
        search.setStatus(1);
        assertTrue(jobLogService.getPage(search).getList().isEmpty());
        search.setStatus(null);
        search.setStartTime(inAnHour);
        assertTrue(jobLogService.getPage(search).getList().isEmpty());
        search.setStartTime(null);
        search.setEndTime(hourAgo);
        assertTrue(jobLogService.getPage(search).getList().isEmpty());

        jobLogService.deleteById(logs.get(0).getId());
        // Logs are ordered by creation date, so after the first is deleted only the second
        // remains.
        assertEquals(List.of(logs.get(1).getId()), ids(logs(job.getId())));
    }

    private SysJobEntity job(Integer type) {
        SysJobEntity job = new SysJobEntity();
        job.setType(type);
        // Every helper-built job starts with the NEVER cron.
        job.setCronExpression(NEVER);
        return job;
    }

    private SysJobEntity springBeanJob(String bean, String method, String params) {
        SysJobEntity job = job(GlobalConst.Schedule.Type.SPRING_BEAN);
        job.setBeanName(bean);
        job.setMethodName(method);
        job.setParams(params);
        return job;
    }

    private SysJobEntity httpJob(Integer httpType, Integer httpMethod, String header) {
        SysJobEntity job = job(GlobalConst.Schedule.Type.HTTP);
        job.setHttpType(httpType);
        job.setHttpMethod(httpMethod);
        job.setHttpHeader(header);
        job.setHttpContentType("application/json");
        job.setHttpBody("{\"a\":1}");
        return job;
    }

    /** adds the job, runs it once now, and gives its log row */
    private SysJobLogEntity runOnce(SysJobEntity job) throws Exception {
        jobService.add(job);
        jobService.start(job.getId());
        SysJobLogEntity log = awaitLogs(job.getId(), 1).get(0);
        // A filled times value shows the run has finished and its log row is complete before the
        // job is deleted.
        assertNotNull(log.getTimes());
        delete(job);
        return log;
    }

    /** deletes the job once Quartz has dropped the trigger of its run now */
    private void delete(SysJobEntity job) throws Exception {
        // The count of 1 is the job's own cron trigger alone, left once start()'s one-off trigger
        // is gone.
        await(() -> scheduler.getTriggersOfJob(JobKey.jobKey(job.getId())).size() == 1);
        jobService.deleteById(job.getId());
    }

    private List<SysJobLogEntity> logs(String jobId) {
        return jobLogService.list(new LambdaQueryWrapper<SysJobLogEntity>().eq(SysJobLogEntity::getJobId, jobId)
                .orderByAsc(SysJobLogEntity::getCreateDate));
    }

    private List<SysJobLogEntity> awaitLogs(String jobId, int count) throws Exception {
        await(() -> logs(jobId).size() >= count);
        return logs(jobId);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries at 100 ms give the 20 s in the failure message; the final call decides pass or
        // fail.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        assertTrue(condition.call(), "waited 20 s");
    }

    private static List<String> ids(List<? extends com.solmeren.starter.common.entity.SuperEntity> list) {
        // Reducing entities to ids gives lists that compare by value and order with List.of.
        return list.stream().map(com.solmeren.starter.common.entity.SuperEntity::getId).collect(Collectors.toList());
    }
}
