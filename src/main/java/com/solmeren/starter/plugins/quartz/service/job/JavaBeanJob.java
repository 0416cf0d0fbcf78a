/*
 * Sample plain class that a JAVA_BEAN job can name. ScheduleRunnable creates it through its
 * no-argument constructor and calls noParam when params are blank, or a one-String method such as
 * haveParam otherwise. main repeats that reflective noParam call by hand.
 */
package com.solmeren.starter.plugins.quartz.service.job;

import java.lang.reflect.Method;

import lombok.extern.slf4j.Slf4j;

import org.springframework.util.ReflectionUtils;

@Slf4j
public class JavaBeanJob {

    public void noParam() {
        log.info("Java Bean 无参方法执行");
    }

    public void haveParam(String param) {
        log.info("Java Bean 有参方法执行:" + param);
    }

    public static void main(String[] args) throws Exception {
        Class<?> jobClass = Class.forName("com.solmeren.starter.plugins.quartz.service.job.JavaBeanJob");
        Object target = jobClass.newInstance();
        Method method = target.getClass().getDeclaredMethod("noParam");
        ReflectionUtils.makeAccessible(method);
        method.invoke(target);
    }
}
