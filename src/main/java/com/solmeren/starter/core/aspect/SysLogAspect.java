/*
 * Records one SysLogEntity for each call to a method annotated with SysLog and publishes it as a
 * SysLogEvent through the ApplicationContext. The around advice fills the entity from the
 * annotation, the method's arguments, the current HTTP request and the calling user. It then runs
 * the method and marks failures. In a finally block it adds the elapsed time and publishes the
 * event, so an event goes out whether the method returns or throws. Failures while serialising
 * arguments or reading the request are logged and swallowed, leaving those fields unset, instead
 * of stopping the call.
 */
package com.solmeren.starter.core.aspect;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.module.forgotPwd.dto.SysForgotPwdEmailDTO;
import com.solmeren.starter.common.module.forgotPwd.dto.SysForgotPwdPhoneDTO;
import com.solmeren.starter.common.utils.IPUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.event.SysLogEvent;
import com.solmeren.starter.core.service.ISysUserService;
import com.google.common.base.Joiner;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import eu.bitwalker.useragentutils.UserAgent;

import io.swagger.annotations.Api;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.ui.ModelMap;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 系统日志
 */
@Aspect
@Component
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysLogAspect", havingValue = "SysLogAspect", matchIfMissing = true)
public class SysLogAspect {

    private static final Logger log = LoggerFactory.getLogger(SysLogAspect.class);

    @Autowired
    private ApplicationContext context;

    @Autowired
    private ISysUserService userService;

    @PostConstruct
    public void init() {
        log.info("----------------------------------------");
        log.info("初始化日志切面,用于存储Controller方法SysLog注解的日志");
        log.info("----------------------------------------");
    }

    @Pointcut("@annotation(com.solmeren.starter.common.annation.SysLog)")
    @Order(100)
    public void pointCut() {

    }

    @Around("pointCut()")
    public Object logPointCut(ProceedingJoinPoint joinPoint) throws Throwable {
        // Started before anything else, so the recorded time covers the log preparation below as
        // well as the method itself.
        Stopwatch stopwatch = Stopwatch.createStarted();
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        Method method = signature.getMethod();
        SysLogEntity logEntity = new SysLogEntity();
        // 解析注解
        SysLog sysLogAnnotation = method.getAnnotation(SysLog.class);
        String operation = sysLogAnnotation.value();
        logEntity.setOperation(operation);
        logEntity.setType(sysLogAnnotation.type());
        // 获取模块信息
        String module = sysLogAnnotation.module();
        // An empty module on the annotation falls back to the target class's Api tags joined with
        // commas, e.g. tags {"user", "role"} give "user,role"; with no Api annotation the module
        // keeps the annotation's blank value.
        if (StringUtils.isBlank(module)) {
            // 如果模块信息为空则获取Api注解的tag值
            Api annotation = joinPoint.getTarget().getClass().getAnnotation(Api.class);
            if (annotation != null) {
                String[] tags = annotation.tags();
                if (tags != null) {
                    // 将所有tag值用逗号拼接
                    module = Joiner.on(",").join(tags);
                }
            }
        }
        logEntity.setModule(module);

        // 请求的方法名
        String methodName = signature.getName();
        logEntity.setMethod(methodName);

        // 请求参数
        Object[] args = joinPoint.getArgs();
        List<Object> argList = Lists.newArrayList();
        // Servlet objects, uploads and the ModelMap are left out of the serialised parameters;
        // argList is kept and reused below for the username and forgot-password lookups.
        if (args != null && args.length != 0) {
            try {
                // 将参数过滤掉request、response、上传文件和ModelMap
                for (Object arg : args) {
                    if (arg instanceof HttpServletRequest || arg instanceof HttpServletResponse || arg instanceof MultipartFile || arg instanceof ModelMap) {
                        continue;
                    }
                    argList.add(arg);
                }

                // Gson turns the filtered list into a JSON array; if it throws, the error is
                // logged and params stays unset while argList still holds the arguments.
                String params = new Gson().toJson(argList);
                // 超过1000字则取前1000字
                params = StringUtils.substring(params, 0, 1000);
                logEntity.setParams(params);
            } catch (Exception e) {
                log.error(ExceptionUtils.getStackTrace(e));
            }
        }

        // A missing request or a failing read here is logged and swallowed; fields after the
        // failing step stay empty, but the annotated method still runs.
        try {
            // 获取request
            HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();

            String agentStr = request.getHeader("User-Agent");
            // 解析UserAgent
            if (StringUtils.isNotBlank(agentStr)) {
                // The full header is parsed before it is cut to 255 characters, so truncation does
                // not affect the browser and device names.
                UserAgent agent = UserAgent.parseUserAgentString(agentStr);
                // 获取浏览器名
                logEntity.setBrowserName(agent.getBrowser().getName());
                // 获取设备
                logEntity.setDeviceName(agent.getOperatingSystem().getName());

                // 超过255字则取前255字
                agentStr = StringUtils.substring(agentStr, 0, 255);
                logEntity.setUserAgent(agentStr);
            }

            logEntity.setClientIp(IPUtils.getIp(request, " | "));

            // servletPath
            String requestUri = request.getServletPath();
            logEntity.setRequestUri(requestUri);

            // 请求方式
            logEntity.setRequestMethod(request.getMethod());

            // queryString
            String queryString = request.getQueryString();
            if (StringUtils.isNotBlank(queryString)) {
                // Decoding as UTF-8 turns e.g. name=a%20b into name=a b; a malformed escape throws
                // IllegalArgumentException, which the catch below logs.
                logEntity.setQueryString(URLDecoder.decode(queryString, "utf-8"));
            }

        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }

        // 用户名
        CurrentUserBase user = UserUtils.getCurrentUser(false);
        // The logged identity comes from the current user when there is one; otherwise only type 9
        // calls try to derive it from the arguments.
        if (user != null) {
            logEntity.setUsername(user.getName());
            logEntity.setRealName(user.getRealName());
            logEntity.setTenantId(user.getTenantId());
            logEntity.setOrgId(user.getOrgId());
            logEntity.setCreateBy(user.getId());
        } else if (sysLogAnnotation.type() == 9) {
            for (Object arg : argList) {
                // ReflectionUtils.findField also searches superclasses. The first argument with a
                // non-null username for which getByCount returns a user supplies the identity, and
                // the loop stops there.
                Field usernameField = ReflectionUtils.findField(arg.getClass(), "username");
                if (usernameField == null) {
                    continue;
                }
                usernameField.setAccessible(true);
                Object userNameObj = ReflectionUtils.getField(usernameField, arg);
                if (userNameObj == null) {
                    continue;
                }
                // 根据请求参数中的用户名获取用户信息
                String username = userNameObj.toString();
                SysUserEntity loginUser = userService.getByCount(username);
                if (loginUser == null){
                    continue;
                }
                logEntity.setUsername(username);
                logEntity.setRealName(loginUser.getRealName());
                logEntity.setTenantId(loginUser.getTenantId());
                logEntity.setOrgId(loginUser.getOrgId());
                logEntity.setCreateBy(loginUser.getId());
                break;
            }

        }

        try {
            // Only Exception subclasses are caught. They set state 1 and store up to 1000
            // characters of the stack trace, then are rethrown unchanged so the caller sees the
            // original failure.
            return joinPoint.proceed();
        } catch (Exception e) {
            String exception = ExceptionUtils.getStackTrace(e);
            log.error(exception);
            logEntity.setState(1);
            // 超过1000字则取前1000字
            logEntity.setException(StringUtils.substring(exception, 0, 1000));
            throw e;
        } finally {
            // 处理忘记密码日志
            if (logEntity.getState().equals(2) && sysLogAnnotation.type() == 13) {
                // This block runs for type 13 only when the state equals 2, so a call that went
                // through the catch above (state 1) is skipped. The first email or phone
                // forgot-password DTO decides the lookup, and the loop stops there even if
                // getByCount finds nobody.
                SysUserEntity loginUser = null;
                // 根据请求参数中的邮箱或手机号获取用户信息
                for (Object arg : argList) {
                    if (arg instanceof SysForgotPwdEmailDTO) {
                        SysForgotPwdEmailDTO forgotPwdDto = (SysForgotPwdEmailDTO) arg;
                        loginUser = userService.getByCount(forgotPwdDto.getEmail());
                        break;
                    } else if (arg instanceof SysForgotPwdPhoneDTO) {
                        SysForgotPwdPhoneDTO forgotPwdDto = (SysForgotPwdPhoneDTO) arg;
                        loginUser = userService.getByCount(forgotPwdDto.getPhone());
                        break;
                    }
                }
                // A found user overrides any identity filled in before the call.
                if (loginUser != null) {
                    logEntity.setUsername(loginUser.getUsername());
                    logEntity.setRealName(loginUser.getRealName());
                    logEntity.setTenantId(loginUser.getTenantId());
                    logEntity.setOrgId(loginUser.getOrgId());
                    logEntity.setCreateBy(loginUser.getId());
                }

            }

            // 设置请求执行时间ms
            logEntity.setElapsedTime(stopwatch.elapsed(TimeUnit.MILLISECONDS));
            // Publishing in finally sends an event for successful and failed calls alike, carrying
            // the elapsed milliseconds set just above.
            context.publishEvent(new SysLogEvent(this, logEntity));
        }
    }

}
