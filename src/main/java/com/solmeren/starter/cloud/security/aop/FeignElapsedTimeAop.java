/*
 * Times each outgoing Feign call that goes through the load-balancing client. The around advice
 * takes the Feign Request from the first argument of execute, logs its URL and lets the call
 * proceed. In a finally block it logs the elapsed milliseconds, whether the call returned or
 * threw. The bean is registered unless gc.starter.component.FeignElapsedTimeAop is set to some
 * value other than its own name.
 */
package com.solmeren.starter.cloud.security.aop;

import com.google.common.base.Stopwatch;

import feign.Request;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @Description : 获取Feign请求耗时
 */
@Aspect
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "FeignElapsedTimeAop", havingValue = "FeignElapsedTimeAop", matchIfMissing = true)
public class FeignElapsedTimeAop {

    private static final Logger log = LoggerFactory.getLogger(FeignElapsedTimeAop.class);

    /**
     * Matches every public execute overload on FeignBlockingLoadBalancerClient, and the advice
     * relies on the request being the first argument.
     */
    @Pointcut("execution(public * org.springframework.cloud.openfeign.loadbalancer.FeignBlockingLoadBalancerClient.execute(..))")
    @Order(1)
    public void pointCut() {

    }


    /**
     * 记录Feign请求耗时
     *
     * @param joinPoint joinPoint
     */
    @Around("pointCut()")
    public Object logPointCut(ProceedingJoinPoint joinPoint) throws Throwable {
        // Declared before the try so the finally log can still report the URL, and it prints
        // "null" if reading the argument failed.
        Request request = null;
        Stopwatch stopWatch = Stopwatch.createStarted();
        try {
            Object[] args = joinPoint.getArgs();
            request = (Request) args[0];
            log.info("Feign请求 {}", request.url());
            return joinPoint.proceed();
        } catch (Exception e) {
            throw e;
        } finally {
            log.info("Feign耗时 {} ms ，目标地址 {}", stopWatch.elapsed(TimeUnit.MILLISECONDS), request == null ? "null" : request.url());
        }
    }

}
