/*
 * Binds a data rule code to each call of a method annotated with DataRulePermission. The code
 * comes from the request's dataRuleCode header or, failing that, from the annotation's code. The
 * before advice stores it with UserUtils.putCurrentDataRuleCode and the after advice clears it
 * with removeCurrentDataRuleCode, so it is held only around that call. The aspect is active unless
 * the gc.starter.component.DataRulePermissionAspect property names something other than this
 * class.
 */
package com.solmeren.starter.core.aspect;

import com.solmeren.starter.common.annation.DataRulePermission;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.utils.UserUtils;

import java.lang.reflect.Method;
import java.util.Objects;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 数据权限规则切面
 */
@Aspect
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "DataRulePermissionAspect", havingValue = "DataRulePermissionAspect", matchIfMissing = true)
public class DataRulePermissionAspect {

    private static final Logger log = LoggerFactory.getLogger(DataRulePermissionAspect.class);

    @PostConstruct
    public void init() {
        log.info("----------------------------------------");
        log.info("初始化数据规则切面,用于对某些接口进行规则过滤");
        log.info("----------------------------------------");
    }

    @Order(20)
    @Pointcut("@annotation(com.solmeren.starter.common.annation.DataRulePermission)")
    public void pointCut() {
    }

    @Before("pointCut()")
    public void checkDataRulePermissionBefore(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        Method method = methodSignature.getMethod();
        DataRulePermission dataRulePermission = method.getAnnotation(DataRulePermission.class);
        // requireNonNull makes a call outside a web request fail with NullPointerException before
        // any code is stored.
        HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
        String headerDataRuleCode = request.getHeader("dataRuleCode");
        String annotationCode = dataRulePermission.code();

        // The header wins over the annotation: header "A" with annotation "B" gives "A", a blank
        // header with "B" gives "B", and both blank throws GlobalException so the annotated method
        // does not run.
        String dataRuleCode = headerDataRuleCode;
        if (StringUtils.isBlank(headerDataRuleCode)) {
            // 如果请求头中没有数据规则编号，从注解中获取
            if (StringUtils.isBlank(annotationCode)) {
                throw new GlobalException("数据权限规则配置异常");
            }
            dataRuleCode = annotationCode;
        }
        UserUtils.putCurrentDataRuleCode(dataRuleCode);
    }

    @After("pointCut()")
    public void checkDataRulePermissionAfter(JoinPoint joinPoint) {
        // @After runs whether the method returns or throws, so the stored code is removed on both
        // paths and does not stay for a later call.
        UserUtils.removeCurrentDataRuleCode();
    }

}
