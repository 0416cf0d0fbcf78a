/*
 * Sample Spring bean registered as springBeanJob, whose methods a SPRING_BEAN job can target by
 * name. main calls noParam reflectively outside Spring.
 */
package com.solmeren.starter.plugins.quartz.service.job;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

@Slf4j
@Component("springBeanJob")
public class SpringBeanJob {

    public void noParam() throws InterruptedException {
        log.info("springBean无参方法执行");
    }

    public void haveParam(String param) {
        log.info("springBean有参方法执行:" + param);
    }

    /**
     * 睡眠指定的秒数
     */
    public void sleep(String time) throws InterruptedException {
        log.info("springBean Sleep 方法执行，睡眠:{} 秒", time);
        // The parameter must be a whole number of seconds, e.g. "5" sleeps five seconds;
        // non-numeric text throws NumberFormatException, which ScheduleRunnable turns into a
        // failed run.
        TimeUnit.SECONDS.sleep(Long.valueOf(time));
        log.info("springBean Sleep 方法睡眠苏醒");
    }

    public static void main(String[] args) throws Exception {
        Class<?> jobClass = Class.forName("com.solmeren.starter.plugins.quartz.service.job.SpringBeanJob");
        Object target = jobClass.newInstance();
        Method method = target.getClass().getDeclaredMethod("noParam");
        ReflectionUtils.makeAccessible(method);
        method.invoke(target);
    }
}
