/*
 * Spring component that registers named XXL-JOB handlers, one per method, through the @XxlJob
 * annotation. Each handler logs a line and either returns ReturnT.SUCCESS, sleeps first to hold
 * its job thread, or ends by throwing. The handlers share nothing but the static logger, so they
 * can be triggered in any order. The scheduler chooses the node, the timing and the blocking
 * behavior, so a test's outcome shows only in which node logs and when.
 */
package com.solmeren.starter.plugins.xxl.job.controller;

import com.solmeren.starter.common.exception.GlobalException;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.context.XxlJobHelper;
import com.xxl.job.core.handler.annotation.XxlJob;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @desp 定时任务测试
 */
@Component("xxlJobSample")
public class XxlJobSample {
    /**
     * Static, so every handler writes through the same logger and the component keeps no instance
     * state.
     */
    private static final Logger log = LoggerFactory.getLogger(XxlJobSample.class);

    /**
     * start #1 参数
     */
    @XxlJob("param")
    public ReturnT<String> param() {
        // Reads the parameter attached to the running trigger from XxlJobHelper's job context; it
        // is only meaningful while the handler is being invoked by the executor.
        String param = XxlJobHelper.getJobParam();
        log.info("param任务开始执行，任务参数: {}", param);
        return ReturnT.SUCCESS;
    }

    /**
     * end #1 参数
     */

    /**
     * start #2 异常告警
     */
    @XxlJob("alarm")
    public ReturnT<String> alarm() {
        log.info("我会抛出异常，测试告警是否生效");
        // The exception is the method's only exit, so every run ends as a failure, which is what
        // makes an alarm fire; the declared return type is never produced.
        throw new GlobalException("测试告警是否生效");
    }

    /**
     * end #2 异常告警
     */

    /**
     * start #3 路由策略-第一个节点
     */
    @XxlJob("first")
    public ReturnT<String> first() {
        // The body does not choose a node; the scheduler's routing picks one, and only the machine
        // whose log shows this line tells which was chosen.
        log.info("我在【Online机器地址】第一个节点上执行");
        return ReturnT.SUCCESS;
    }

    /**
     * end #3 路由策略-第一个节点
     */

    /**
     * start #3 路由策略-最后一个节点
     */

    @XxlJob("last")
    public ReturnT<String> last() {
        // Same body shape as first; the routed node is known only from the log.
        log.info("我在【Online机器地址】最后一个节点上执行");
        return ReturnT.SUCCESS;
    }

    /**
     * end #3 路由策略-最后一个节点
     */

    /**
     * start #4 路由策略-多个节点轮询执行
     */

    @XxlJob("polling")
    public ReturnT<String> polling() {
        log.info("我在【Online机器地址】多个节点上轮询执行");
        return ReturnT.SUCCESS;
    }

    /**
     * end #4 路由策略-多个节点轮询执行
     */

    /**
     * start #5 随机选择节点
     */

    @XxlJob("random")
    public ReturnT<String> random() {
        log.info("我在【Online机器地址】随机选择节点执行");
        return ReturnT.SUCCESS;
    }

    /**
     * end #5 随机选择节点
     */

    /**
     * start #6 一致性HASH
     */
    @XxlJob("hash")
    public ReturnT<String> hash() {
        // With consistent hashing the same node keeps receiving this job while the online executor
        // list stays the same.
        log.info("我在【Online机器地址】选择当前节点执行,以后都是该节点执行，除非【Online机器地址】列表改变了");
        return ReturnT.SUCCESS;
    }

    /**
     * end #6 一致性HASH
     */

    /**
     * start #7 故障转移
     */
    @XxlJob("failover")
    public ReturnT<String> failover() {
        log.info("我会在【Online机器地址】按照先后顺序选择节点并固定当前节点上执行，前一个节点发生故障时我才会到下一个节点执行");
        return ReturnT.SUCCESS;
    }

    /**
     * end #7 故障转移
     */

    /**
     * start #8 分片广播
     */
    @XxlJob("shard")
    public ReturnT<String> shard() {
        // Zero-based index; with 3 online executors under broadcast, shardTotal is 3 and the nodes
        // receive indexes 0, 1 and 2, one each.
        int shardIndex = XxlJobHelper.getShardIndex();
        int shardTotal = XxlJobHelper.getShardTotal();
        log.info("分片总数:{} , 当前要处理的分片为: {}", shardTotal, shardIndex);
        return ReturnT.SUCCESS;
    }

    /**
     * end #8 分片广播
     */

    /**
     * start #9 最不经常使用
     */
    @XxlJob("lfu")
    public ReturnT<String> lfu() {
        log.info("最不经常使用任务开始执行");
        return ReturnT.SUCCESS;
    }

    /**
     * end #9 最不经常使用
     */

    /**
     * start #10 最近最久未使用
     */

    @XxlJob("lru")
    public ReturnT<String> lru() {
        log.info("最近最久未使用任务开始执行");
        return ReturnT.SUCCESS;
    }

    /**
     * end #10 最近最久未使用
     */

    /**
     * start #11 忙碌转移
     */
    @XxlJob("busy")
    public ReturnT<String> busy() throws InterruptedException {
        log.info("模拟忙碌转移");
        // Holds this node's job thread for 30 minutes, so later triggers find it busy; an
        // interrupt surfaces as InterruptedException.
        TimeUnit.MINUTES.sleep(30);
        return ReturnT.SUCCESS;
    }

    /**
     * end #11 忙碌转移
     */

    /**
     * start #12 单机串行
     */
    @XxlJob("series")
    public ReturnT<String> series() throws InterruptedException {
        log.info("我会执行10秒，测试阻塞处理策略-单机串行");
        // Runs 10 seconds; a trigger interval shorter than that makes the next trigger arrive
        // while this run is still active, exercising the blocking strategy.
        TimeUnit.SECONDS.sleep(10);
        return ReturnT.SUCCESS;
    }

    /**
     * end #12 单机串行
     */

    /**
     * start #13 丢弃后续调度
     */
    @XxlJob("discardSchedule")
    public ReturnT<String> discardSchedule() throws InterruptedException {
        log.info("我会执行10秒，测试阻塞处理策略-丢弃后续调度");
        TimeUnit.SECONDS.sleep(10);
        return ReturnT.SUCCESS;
    }

    /**
     * end #13 丢弃后续调度
     */

    /**
     * start #14 覆盖之前调度
     *
     * @throws InterruptedException
     */
    @XxlJob("coverSchedule")
    public ReturnT<String> coverSchedule() throws InterruptedException {
        log.info("我会执行10秒，测试阻塞阻塞策处理策略-覆盖之前调度");
        TimeUnit.SECONDS.sleep(10);
        return ReturnT.SUCCESS;
    }

    /**
     * end #14 覆盖之前调度
     */

    /**
     * start #15 任务超时
     *
     * @throws InterruptedException
     */
    @XxlJob("timeOut")
    public ReturnT<String> timeOut() throws InterruptedException {
        log.info("我会执行10秒，测试任务超时是否生效");
        // If the configured timeout is under 10 seconds, the run is stopped and this sleep ends
        // early with InterruptedException.
        TimeUnit.SECONDS.sleep(10);
        return ReturnT.SUCCESS;
    }

    /**
     * end #15 任务超时
     */

    /**
     * start #16 任务失败重试
     *
     * @throws InterruptedException
     */
    @XxlJob("failRetry")
    public ReturnT<String> failRetry() throws InterruptedException {
        log.info("我会抛出异常信息并睡眠5秒，测试任务失败重试");
        TimeUnit.SECONDS.sleep(5);
        // The argument 5 / 0 is evaluated before log.info runs, so an ArithmeticException is
        // thrown after the 5-second sleep and the return is never reached, failing the run so
        // retries apply.
        log.info("抛出错误", 5 / 0);
        return ReturnT.SUCCESS;
    }

    /**
     * end #16 任务失败重试
     */

    /**
     * start #17 父任务
     *
     * @throws InterruptedException
     */
    @XxlJob("parentTask")
    public ReturnT<String> parentTask() throws InterruptedException {
        log.info("我是父任务，我将执行5秒");
        // Lasts 5 seconds, longer than any child task below.
        TimeUnit.SECONDS.sleep(5);
        return ReturnT.SUCCESS;
    }

    /**
     * end #17 父任务
     */

    /*
     * start #18 子任务1
     */
    @XxlJob("childTask1")
    public ReturnT<String> childTask1() throws InterruptedException {
        log.info("我是子任务1，我将执行1秒");
        // The children sleep 1, 2 and 3 seconds respectively, so their finishing times can be told
        // apart in the log.
        TimeUnit.SECONDS.sleep(1);
        return ReturnT.SUCCESS;
    }

    /**
     * end #18 子任务1
     */

    /*
     * start #19 子任务2
     */
    @XxlJob("childTask2")
    public ReturnT<String> childTask2() throws InterruptedException {
        log.info("我是子任务2，我将执行2秒");
        TimeUnit.SECONDS.sleep(2);
        return ReturnT.SUCCESS;
    }

    /**
     * end #19 子任务2
     */

    /*
     * start #20 子任务3
     */
    @XxlJob("childTask3")
    public ReturnT<String> childTask3() throws InterruptedException {
        log.info("我是子任务3，我将执行3秒");
        TimeUnit.SECONDS.sleep(3);
        return ReturnT.SUCCESS;
    }

    /**
     * end #20 子任务3
     */

}
