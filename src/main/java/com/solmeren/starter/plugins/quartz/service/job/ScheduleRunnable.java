/*
 * Runs one job once, choosing the action by the job's type. JAVA_BEAN and SPRING_BEAN jobs call a
 * method reflectively, on a new instance or on a named Spring bean. HTTP jobs send a GET or POST
 * built from the job's URL, headers and body. FUNCTION jobs pass the job's function text to
 * FunctionUtils. ScheduleJob submits this task and waits for it, so any exception from run marks
 * the run failed, while a type that matches none of the four does nothing and is logged as a
 * success.
 */
package com.solmeren.starter.plugins.quartz.service.job;

import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.utils.HttpUtils;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;
import com.solmeren.starter.plugins.quartz.service.uitls.FunctionUtils;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 执行定时任务
 *
 */
public class ScheduleRunnable implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(ScheduleRunnable.class);

    public ScheduleRunnable() {
    }

    /**
     * run reads this field directly, so it must be supplied through the one-argument constructor.
     */
    private SysJobEntity currentJob;

    public ScheduleRunnable(SysJobEntity currentJob) {
        this.currentJob = currentJob;
    }

    @Override
    public void run() {
        Integer type = currentJob.getType();
        // Java Bean 和 Spring Bean 都是反射方式的调用，只有创建的实例不同
        if (GlobalConst.Schedule.Type.JAVA_BEAN.equals(type) || GlobalConst.Schedule.Type.SPRING_BEAN.equals(type)) {
            try {
                Object target;
                if (GlobalConst.Schedule.Type.JAVA_BEAN.equals(type)) {
                    Class<?> jobClass = Class.forName(currentJob.getClassName());
                    // Requires an accessible no-argument constructor; a fresh instance is created
                    // on each run, so no instance state carries over between runs.
                    target = jobClass.newInstance();
                } else {
                    target = SpringContextUtils.getBean(currentJob.getBeanName());
                }
                //获取参数
                if (StringUtils.isNotBlank(currentJob.getParams())) {
                    // A non-blank params string selects the method overload that takes exactly one
                    // String; getDeclaredMethod only finds methods declared on that class itself,
                    // not inherited ones.
                    Method method = target.getClass().getDeclaredMethod(currentJob.getMethodName(), String.class);
                    // Lets private or package-private target methods be invoked as well.
                    ReflectionUtils.makeAccessible(method);
                    method.invoke(target, currentJob.getParams());
                } else {
                    Method method = target.getClass().getDeclaredMethod(currentJob.getMethodName());
                    ReflectionUtils.makeAccessible(method);
                    method.invoke(target);
                }
            } catch (Exception e) {
                log.error(ExceptionUtils.getStackTrace(e));
                // Any reflection failure, including an exception thrown by the target method
                // itself, is logged with its full stack trace and rethrown with this single
                // message.
                throw new GlobalException("反射失败，请检查该类或方法是否存在");
            }
        } else if (GlobalConst.Schedule.Type.HTTP.equals(type)) {
            Integer httpType = currentJob.getHttpType();
            Integer httpMethod = currentJob.getHttpMethod();
            String httpHeader = currentJob.getHttpHeader();
            Map<String, String> header = Maps.newHashMap();
            // Headers are stored as a JSON array of name/value objects, e.g. [{name: Accept,
            // value: text/plain}] becomes the map Accept=text/plain; when a name repeats, its last
            // value wins.
            List<Map<String, String>> mapList = new Gson().fromJson(httpHeader, new TypeToken<List<Map<String, String>>>(){}.getType());
            if (mapList == null) {
                // Gson returns null for a null or empty header string, so that case is treated as
                // no headers.
                mapList = Collections.emptyList();
            }
            for (Map<String, String> map : mapList) {
                String name = map.get("name");
                String  value = map.get("value");
                header.put(name, value);
            }

            // SYNC waits for the response and closes it; ASYNC hands the call to HttpUtils without
            // waiting here. Any other httpType sends nothing.
            if (GlobalConst.Schedule.HttpType.SYNC.equals(httpType)) {
                // 同步
                if (GlobalConst.Schedule.HttpMethod.GET.equals(httpMethod)) {
                    // GET 请求
                    Response response = HttpUtils.get(currentJob.getHttpUrl(), header);
                    if (response.body() != null) {
                        response.close();
                    }
                } else {
                    // POST请求
                    Response response = HttpUtils.post(currentJob.getHttpUrl(), currentJob.getHttpContentType(),header ,currentJob.getHttpBody());
                    if (response.body() != null) {
                        response.close();
                    }
                }
            } else if (GlobalConst.Schedule.HttpType.ASYNC.equals(httpType)) {
                // 异步
                if (GlobalConst.Schedule.HttpMethod.GET.equals(httpMethod)) {
                    // GET 请求
                    HttpUtils.getAsync(currentJob.getHttpUrl(), header);
                } else {
                    // POST请求
                    HttpUtils.postAsync(currentJob.getHttpUrl(), currentJob.getHttpContentType(),header ,currentJob.getHttpBody());
                }
            }

        } else if (GlobalConst.Schedule.Type.FUNCTION.equals(type)) {
            // 执行函数内容
            FunctionUtils.run(currentJob.getFunctions(), null, true);
        }
    }

}
