/*
 * Talks to the xxl-job admin as a signed-in browser would: each JSONObject method builds a
 * parameter map (paging from page, DTO fields from fields, or a single id), and post turns it into
 * a form body, adds the cookie that session holds and returns the parsed answer. All threads share
 * that cookie; session fills it under a lock and post clears it when the admin redirects, so a
 * lapsed sign-in is renewed once per call. The typed lists and duplicate checks go through
 * JdbcTemplate and never use the cookie.
 */
package com.solmeren.starter.plugins.xxl.job.service.service.impl;

import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.json.JSON;
import com.solmeren.starter.common.utils.HttpUtils;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobCodeDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobGroupDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobGroupSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoNextDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoTriggerDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogCatDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogClearDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobCodeEntity;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobGroupEntity;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobInfoEntity;
import com.solmeren.starter.plugins.xxl.job.config.XxlJobConfig;
import com.solmeren.starter.plugins.xxl.job.service.service.IGcXxlJobService;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import okhttp3.Response;

import org.apache.commons.lang3.ObjectUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * A client of the xxl-job admin server: it signs in (the cookie XXL_JOB_LOGIN_IDENTITY) and hands on the admin's
 * JSON of its executor, job, run log and GLUE code calls. What the admin has no call for (the typed lists, the
 * duplicate checks, the saved code versions) is read from the admin's tables through the program's DataSource.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "IGcXxlJobService", havingValue = "GcXxlJobServiceImpl", matchIfMissing = true)
public class GcXxlJobServiceImpl implements IGcXxlJobService {

    private static final Logger log = LoggerFactory.getLogger(GcXxlJobServiceImpl.class);

    /**
     * Content type of every POST, the login included; the bodies are URL-encoded key=value pairs.
     */
    private static final String FORM = "application/x-www-form-urlencoded; charset=utf-8";

    /**
     * Name of the one Set-Cookie entry that session keeps from the login answer.
     */
    private static final String LOGIN_COOKIE = "XXL_JOB_LOGIN_IDENTITY";

    @Resource
    private XxlJobConfig xxlJobConfig;

    @Resource
    private JdbcTemplate jdbcTemplate;

    /**
     * Null until the first call and after a redirect; it holds only name=value and is sent as the
     * Cookie header of each call.
     */
    private volatile String cookie;

    @Override
    public JSONObject jobGroupPage(XxlJobGroupSearchDTO searchDTO) {
        Map<String, Object> params = page(searchDTO);
        // A null searchKey drops title from the body, because post skips null values.
        params.put("title", searchDTO.getSearchKey());
        return post("/jobgroup/pageList", params);
    }

    @Override
    public JSONObject getJobGroupById(String id) {
        return post("/jobgroup/loadById", Collections.singletonMap("id", id));
    }

    @Override
    public JSONObject saveJobGroup(XxlJobGroupDTO dto) {
        return post("/jobgroup/save", fields(dto));
    }

    @Override
    public JSONObject updateJobGroup(XxlJobGroupDTO dto) {
        return post("/jobgroup/update", fields(dto));
    }

    @Override
    public JSONObject removeJobGroup(String id) {
        return post("/jobgroup/remove", Collections.singletonMap("id", id));
    }

    @Override
    public List<XxlJobGroupEntity> getAllJobGroup() {
        // The alias is needed because BeanPropertyRowMapper matches the field appname to a column
        // appname, not app_name.
        return jdbcTemplate.query("SELECT *, app_name AS appname FROM xxl_job_group ORDER BY app_name, title, id",
                new BeanPropertyRowMapper<>(XxlJobGroupEntity.class));
    }

    @Override
    public boolean checkJobGroupRepeat(XxlJobGroupDTO dto) {
        // A missing id becomes 0, so a new executor is compared with every row; binding null would
        // make id <> NULL unknown in SQL and the count always 0.
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM xxl_job_group WHERE (app_name = ? OR title = ?) AND id <> ?",
                Integer.class, dto.getAppname(), dto.getTitle(), ObjectUtils.defaultIfNull(dto.getId(), 0));
        // For example, an appname shared only with row 7 while the dto id is 7 counts 0, so the
        // answer is false.
        return count != null && count > 0;
    }

    @Override
    public JSONObject jobInfoPage(XxlJobInfoSearchDTO searchDTO) {
        Map<String, Object> params = page(searchDTO);
        // These defaults keep the keys in the body, since post would drop them as null: 0 for
        // jobGroup and -1 for triggerStatus.
        params.put("jobGroup", ObjectUtils.defaultIfNull(searchDTO.getJobGroup(), 0));
        params.put("triggerStatus", ObjectUtils.defaultIfNull(searchDTO.getTriggerStatus(), -1));
        params.put("jobDesc", searchDTO.getSearchKey());
        return post("/jobinfo/pageList", params);
    }

    @Override
    public JSONObject saveJobInfo(XxlJobInfoDTO dto) {
        return post("/jobinfo/add", fields(dto));
    }

    @Override
    public JSONObject updateJobInfo(XxlJobInfoDTO dto) {
        return post("/jobinfo/update", fields(dto));
    }

    @Override
    public JSONObject removeJobInfo(String id) {
        return post("/jobinfo/remove", Collections.singletonMap("id", id));
    }

    @Override
    public JSONObject startJobInfo(String id) {
        return post("/jobinfo/start", Collections.singletonMap("id", id));
    }

    @Override
    public JSONObject stopJobInfo(String id) {
        return post("/jobinfo/stop", Collections.singletonMap("id", id));
    }

    @Override
    public JSONObject triggerJobInfo(XxlJobInfoTriggerDTO dto) {
        return post("/jobinfo/trigger", fields(dto));
    }

    @Override
    public JSONObject nextTriggerTime(XxlJobInfoNextDTO dto) {
        return post("/jobinfo/nextTriggerTime", fields(dto));
    }

    @Override
    public JSONObject getJobsByGroup(String id) {
        // The admin lists an executor's jobs under its run log calls, keyed jobGroup.
        return post("/joblog/getJobsByGroup", Collections.singletonMap("jobGroup", id));
    }

    @Override
    public List<XxlJobCodeEntity> getJobCodeVersions(XxlJobCodeDTO dto) {
        // The DTO's id is taken as job_id; the highest id comes first, so the newest saved version
        // leads.
        return jdbcTemplate.query("SELECT * FROM xxl_job_logglue WHERE job_id = ? ORDER BY id DESC",
                new BeanPropertyRowMapper<>(XxlJobCodeEntity.class), dto.getId());
    }

    @Override
    public JSONObject saveJobCode(XxlJobCodeDTO dto) {
        return post("/jobcode/save", fields(dto));
    }

    @Override
    public List<XxlJobInfoEntity> getAllJobs() {
        // The alias lets BeanPropertyRowMapper fill childJobId, whose underscore form child_job_id
        // does not match child_jobid.
        return jdbcTemplate.query("SELECT *, child_jobid AS childJobId FROM xxl_job_info ORDER BY id",
                new BeanPropertyRowMapper<>(XxlJobInfoEntity.class));
    }

    @Override
    public boolean checkJobInfoRepeat(XxlJobInfoDTO dto) {
        // Same default as checkJobGroupRepeat: no id means every job is compared.
        Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM xxl_job_info WHERE job_desc = ? AND id <> ?",
                Integer.class, dto.getJobDesc(), ObjectUtils.defaultIfNull(dto.getId(), 0));
        return count != null && count > 0;
    }

    @Override
    public JSONObject jobLogPage(XxlJobLogSearchDTO searchDTO) {
        Map<String, Object> params = page(searchDTO);
        // As in jobInfoPage, these defaults keep the keys in the body.
        params.put("jobGroup", ObjectUtils.defaultIfNull(searchDTO.getJobGroup(), 0));
        params.put("jobId", ObjectUtils.defaultIfNull(searchDTO.getJobId(), 0));
        params.put("logStatus", ObjectUtils.defaultIfNull(searchDTO.getLogStatus(), -1));
        return post("/joblog/pageList", params);
    }

    @Override
    public JSONObject clearLog(XxlJobLogClearDTO dto) {
        return post("/joblog/clearLog", fields(dto));
    }

    @Override
    public JSONObject logKill(String id) {
        return post("/joblog/logKill", Collections.singletonMap("id", id));
    }

    @Override
    public JSONObject logDetailCat(XxlJobLogCatDTO dto) {
        return post("/joblog/logDetailCat", fields(dto));
    }

    /** the admin's paging: start and length from page number and size */
    private static Map<String, Object> page(SearchDTO searchDTO) {
        // A null or below-1 page number becomes 1 and a null size becomes 10; for example, current
        // 3 and size 20 give start 40 and length 20.
        long current = Math.max(ObjectUtils.defaultIfNull(searchDTO.getCurrent(), 1L), 1L);
        long size = ObjectUtils.defaultIfNull(searchDTO.getSize(), 10L);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("start", (current - 1) * size);
        params.put("length", size);
        return params;
    }

    /** a DTO's fields as the admin's parameters: they carry the admin's names */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> fields(Object dto) {
        // Serialises the DTO and reads it back as a map, so each JSON property becomes one form
        // key with its value.
        return (Map<String, Object>) JSON.parseObject(JSON.toJSONString(dto), Map.class);
    }

    private JSONObject post(String path, Map<String, ?> params) {
        // Null values are left out, and keys and values are URL-encoded; for example, {id=5,
        // executorParam=a b, addressList=null} gives id=5&executorParam=a+b.
        String body = params.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> encode(e.getKey()) + "=" + encode(String.valueOf(e.getValue()))).collect(Collectors.joining("&"));
        // At most two passes: the first may end in a redirect, and the second returns or throws.
        for (int tries = 1; ; tries++) {
            // session() runs before the request and may sign in first; the address is read anew on
            // each pass.
            try (Response response = HttpUtils.post(address() + path, FORM, Collections.singletonMap("Cookie", session()), body)) {
                // the admin sends a call without a valid sign-in to its login page: sign in again, once
                if (response.priorResponse() != null && tries == 1) {
                    // Clearing the cookie makes session() sign in afresh on the next pass.
                    cookie = null;
                    continue;
                }
                // A redirect on the second pass, or any non-2xx status, ends the call with the
                // path and status in the message.
                if (!response.isSuccessful() || response.priorResponse() != null) {
                    throw new GlobalException("xxl-job调度中心请求失败: " + path + " HTTP " + response.code());
                }
                // The admin's answer is handed on as it is, parsed as one JSON object.
                return new JSONObject(response.body().string());
            } catch (IOException e) {
                // A network failure is not retried; it is wrapped together with the path.
                throw new GlobalException("xxl-job调度中心请求失败: " + path + " " + e.getMessage());
            }
        }
    }

    /** the sign-in cookie, signing in when there is none */
    private synchronized String session() throws IOException {
        // Synchronized, so threads that find no cookie at the same time sign in only once, and the
        // rest then see the new value.
        if (cookie == null) {
            XxlJobConfig.Admin admin = xxlJobConfig.getAdmin();
            // Credentials come from xxl.job.admin.*; encode turns a null one into the text null.
            String body = "userName=" + encode(admin.getUsername()) + "&password=" + encode(admin.getPassword());
            // No Cookie header here, because the login call is the one that sets it.
            try (Response response = HttpUtils.post(address() + "/login", FORM, null, body)) {
                JSONObject answer = new JSONObject(response.body().string());
                // The login answer must carry code 200; optInt gives 0 when code is absent, which
                // fails too.
                if (answer.optInt("code") != 200) {
                    throw new GlobalException("xxl-job调度中心登录失败: " + answer.optString("msg"));
                }
                // Keeps only name=value before the first semicolon; for example,
                // XXL_JOB_LOGIN_IDENTITY=abc; Path=/; HttpOnly gives XXL_JOB_LOGIN_IDENTITY=abc.
                cookie = response.headers("Set-Cookie").stream().filter(c -> c.startsWith(LOGIN_COOKIE + "="))
                        .map(c -> c.split(";")[0]).findFirst().orElseThrow(() -> new GlobalException("xxl-job调度中心登录失败: 无登录凭证"));
                log.info("已登录xxl-job调度中心 {}", address());
            }
        }
        return cookie;
    }

    private String address() {
        // Only the first configured address is used, trimmed and without trailing slashes; for
        // example, " host/admin// , other" gives host/admin, so paths starting with / join
        // cleanly.
        return xxlJobConfig.getAdmin().getAddresses().split(",")[0].trim().replaceAll("/+$", "");
    }

    private static String encode(String text) {
        // String.valueOf turns null into the text null instead of throwing, and spaces become +.
        return URLEncoder.encode(String.valueOf(text), StandardCharsets.UTF_8);
    }
}
