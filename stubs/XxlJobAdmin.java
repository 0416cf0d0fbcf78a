/*
 * Stand-in for the xxl-job admin server: a server that commands other machines (it keeps the executor groups, the
 * jobs, their run logs and saved code versions, and sends each run to an executor). No registry serves it, so this
 * plain replacement lets the program's xxl-job client (plugins.xxl.job, IGcXxlJobService) and its executor
 * (XxlJobSample's handlers) run. It is not the real admin and has no schedule loop: a started job gets its next
 * trigger time but runs only when triggered.
 * - Keeps groups, jobs, logs and code versions in the tables xxl_job_group, xxl_job_info, xxl_job_log and
 *   xxl_job_logglue (created here when missing) of the database SPRING_DATASOURCE_URL names (default gc_starter),
 *   the program's own database, where the program reads them too.
 * - Signs in one user (XXL_JOB_USERNAME / XXL_JOB_PASSWORD, default admin / 123456) with the cookie
 *   XXL_JOB_LOGIN_IDENTITY; without it the other calls are redirected to /toLogin.
 * - Answers the admin calls the client makes, form-encoded, in the admin's JSON: {code,msg,content} or, for pages,
 *   {recordsTotal,recordsFiltered,data}.
 * - Takes the executors' calls api/registry, api/registryRemove and api/callback (header XXL-JOB-ACCESS-TOKEN equal
 *   to XXL_JOB_ACCESS_TOKEN, default default_token), and runs, kills and reads a run's log on the executor with
 *   xxl-job-core's own ExecutorBizClient.
 * Run: java -cp <xxl-job-core, gson, mariadb-java-client, quartz, slf4j-api jars> stubs/XxlJobAdmin.java 18191
 * (stubs/start.sh does it).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xxl.job.core.biz.client.ExecutorBizClient;
import com.xxl.job.core.biz.model.HandleCallbackParam;
import com.xxl.job.core.biz.model.KillParam;
import com.xxl.job.core.biz.model.LogParam;
import com.xxl.job.core.biz.model.RegistryParam;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.biz.model.TriggerParam;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.quartz.CronExpression;

public class XxlJobAdmin {

    static final String DB = env("SPRING_DATASOURCE_URL",
            "jdbc:mariadb://127.0.0.1:3306/gc_starter?createDatabaseIfNotExist=true&useUnicode=true&characterEncoding=utf8");
    static final String TOKEN = env("XXL_JOB_ACCESS_TOKEN", "default_token");
    static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeHierarchyAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(format(date))).create();
    /**
     * Sessions are random tokens held only in memory. The xxl-job admin keeps its users, with
     * roles and hashed passwords, in an xxl_job_user table, while this stub knows only the one
     * user that the environment names.
     */
    static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();
    /** appname -> executor addresses registered by the executors themselves */
    static final Map<String, Set<String>> REGISTRY = new ConcurrentHashMap<>();
    static final String GROUP = "SELECT id, app_name AS appname, title, address_type, address_list, update_time FROM xxl_job_group";
    static final String INFO = "SELECT *, child_jobid AS childJobId FROM xxl_job_info";

    public static void main(String[] args) throws Exception {
        try (Connection c = db(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS xxl_job_group (id INT AUTO_INCREMENT PRIMARY KEY, app_name VARCHAR(64) NOT NULL,"
                    + " title VARCHAR(64) NOT NULL, address_type TINYINT NOT NULL DEFAULT 0, address_list TEXT, update_time DATETIME)");
            s.execute("CREATE TABLE IF NOT EXISTS xxl_job_info (id INT AUTO_INCREMENT PRIMARY KEY, job_group INT NOT NULL,"
                    + " job_desc VARCHAR(255) NOT NULL, add_time DATETIME, update_time DATETIME, author VARCHAR(64), alarm_email VARCHAR(255),"
                    + " schedule_type VARCHAR(50) NOT NULL DEFAULT 'NONE', schedule_conf VARCHAR(128), misfire_strategy VARCHAR(50),"
                    + " executor_route_strategy VARCHAR(50), executor_handler VARCHAR(255), executor_param VARCHAR(512),"
                    + " executor_block_strategy VARCHAR(50), executor_timeout INT NOT NULL DEFAULT 0, executor_fail_retry_count INT NOT NULL DEFAULT 0,"
                    + " glue_type VARCHAR(50) NOT NULL DEFAULT 'BEAN', glue_source MEDIUMTEXT, glue_remark VARCHAR(128), glue_updatetime DATETIME,"
                    + " child_jobid VARCHAR(255), trigger_status TINYINT NOT NULL DEFAULT 0, trigger_last_time BIGINT NOT NULL DEFAULT 0,"
                    + " trigger_next_time BIGINT NOT NULL DEFAULT 0)");
            s.execute("CREATE TABLE IF NOT EXISTS xxl_job_log (id BIGINT AUTO_INCREMENT PRIMARY KEY, job_group INT NOT NULL, job_id INT NOT NULL,"
                    + " executor_address VARCHAR(255), executor_handler VARCHAR(255), executor_param VARCHAR(512), trigger_time DATETIME,"
                    + " trigger_code INT NOT NULL DEFAULT 0, trigger_msg TEXT, handle_time DATETIME, handle_code INT NOT NULL DEFAULT 0, handle_msg TEXT)");
            s.execute("CREATE TABLE IF NOT EXISTS xxl_job_logglue (id INT AUTO_INCREMENT PRIMARY KEY, job_id INT NOT NULL, glue_type VARCHAR(50),"
                    + " glue_source MEDIUMTEXT, glue_remark VARCHAR(128) NOT NULL, add_time DATETIME, update_time DATETIME)");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", XxlJobAdmin::handle);
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("xxl-job admin stand-in on " + args[0] + ", database " + DB);
    }

    static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Object answer;
            if (path.startsWith("/api/")) {
                // An empty XXL_JOB_ACCESS_TOKEN still needs a matching header here, so a call
                // without the header fails; the xxl-job admin checks no token at all when its own
                // token is blank.
                answer = TOKEN.equals(ex.getRequestHeaders().getFirst("XXL-JOB-ACCESS-TOKEN"))
                        ? api(path, new String(body, StandardCharsets.UTF_8)) : fail("The access token is wrong.");
            } else if (path.equals("/toLogin")) {
                send(ex, 200, "text/plain", "sign in: POST /login userName, password");
                return;
            } else {
                Map<String, String> p = form(ex.getRequestURI().getRawQuery());
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                if (path.equals("/login")) {
                    answer = login(ex, p);
                } else if (!signedIn(ex)) {
                    ex.getResponseHeaders().add("Location", "/toLogin");
                    send(ex, 302, "text/plain", "");
                    return;
                } else {
                    answer = call(path, p);
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "no such path");
            } else {
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(fail(String.valueOf(e.getMessage()))));
            } catch (Exception ignored) {
                // the answer had begun already
            }
        } finally {
            ex.close();
        }
    }

    static Object login(HttpExchange ex, Map<String, String> p) {
        if (!env("XXL_JOB_USERNAME", "admin").equals(p.get("userName")) || !env("XXL_JOB_PASSWORD", "123456").equals(p.get("password"))) {
            return fail("账号或密码错误");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.add(session);
        ex.getResponseHeaders().add("Set-Cookie", "XXL_JOB_LOGIN_IDENTITY=" + session + "; Path=/; HttpOnly");
        return ok(null);
    }

    static boolean signedIn(HttpExchange ex) {
        String cookies = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
        return Arrays.stream(cookies.split(";\\s*")).anyMatch(c -> c.startsWith("XXL_JOB_LOGIN_IDENTITY=")
                && SESSIONS.contains(c.substring("XXL_JOB_LOGIN_IDENTITY=".length())));
    }

    static Object call(String path, Map<String, String> p) throws Exception {
        Date now = new Date();
        switch (path) {
            case "/jobgroup/pageList":
                return page(GROUP, new Where().like("app_name", p.get("appname")).like("title", p.get("title")), "app_name, title, id", p);
            case "/jobgroup/loadById": {
                List<Map<String, Object>> rows = query(GROUP + " WHERE id = ?", num(p.get("id")));
                return rows.isEmpty() ? fail(null) : ok(rows.get(0));
            }
            case "/jobgroup/save":
            case "/jobgroup/update": {
                if (blank(p.get("appname")) || blank(p.get("title"))) {
                    return fail("请输入AppName和名称");
                }
                int type = num(p.get("addressType"));
                String addresses = type == 0 ? String.join(",", REGISTRY.getOrDefault(p.get("appname"), Set.of())) : p.get("addressList");
                if (type != 0 && blank(addresses)) {
                    return fail("手动录入注册方式，机器地址不可为空");
                }
                if (path.endsWith("save")) {
                    update("INSERT INTO xxl_job_group (app_name, title, address_type, address_list, update_time) VALUES (?, ?, ?, ?, ?)",
                            p.get("appname"), p.get("title"), type, addresses, now);
                    return ok(null);
                }
                return changed(update("UPDATE xxl_job_group SET app_name = ?, title = ?, address_type = ?, address_list = ?, update_time = ? WHERE id = ?",
                        p.get("appname"), p.get("title"), type, addresses, now, num(p.get("id"))));
            }
            case "/jobgroup/remove":
                // Removing the last remaining group is allowed here, while the xxl-job admin
                // refuses it and always keeps at least one executor group.
                if (!query("SELECT id FROM xxl_job_info WHERE job_group = ?", num(p.get("id"))).isEmpty()) {
                    return fail("拒绝删除，该执行器使用中");
                }
                return changed(update("DELETE FROM xxl_job_group WHERE id = ?", num(p.get("id"))));
            case "/jobinfo/pageList":
                return page(INFO, new Where().eq("job_group", num(p.get("jobGroup")), 0).eq("trigger_status", num(p.get("triggerStatus")), -1)
                        .like("job_desc", p.get("jobDesc")).like("executor_handler", p.get("executorHandler")).like("author", p.get("author")), "id DESC", p);
            case "/jobinfo/add":
            case "/jobinfo/update": {
                String invalid = invalidJob(p);
                if (invalid != null) {
                    return fail(invalid);
                }
                Object[] values = {num(p.get("jobGroup")), p.get("jobDesc"), now, p.get("author"), p.get("alarmEmail"), p.get("scheduleType"),
                        p.get("scheduleConf"), p.get("misfireStrategy"), p.get("executorRouteStrategy"), p.get("executorHandler"),
                        p.get("executorParam"), p.get("executorBlockStrategy"), num(p.get("executorTimeout")), num(p.get("executorFailRetryCount")),
                        p.get("childJobId")};
                String columns = "job_group = ?, job_desc = ?, update_time = ?, author = ?, alarm_email = ?, schedule_type = ?, schedule_conf = ?,"
                        + " misfire_strategy = ?, executor_route_strategy = ?, executor_handler = ?, executor_param = ?, executor_block_strategy = ?,"
                        + " executor_timeout = ?, executor_fail_retry_count = ?, child_jobid = ?";
                if (path.endsWith("add")) {
                    long id = update("INSERT INTO xxl_job_info SET " + columns + ", add_time = ?, glue_type = ?, glue_source = ?, glue_remark = ?,"
                            + " glue_updatetime = ?, trigger_status = 0", concat(values, now, def(p.get("glueType"), "BEAN"), p.get("glueSource"),
                            p.get("glueRemark"), now));
                    return ok(String.valueOf(id));
                }
                long changed = update("UPDATE xxl_job_info SET " + columns + " WHERE id = ?", concat(values, num(p.get("id"))));
                update("UPDATE xxl_job_info SET trigger_next_time = ? WHERE id = ? AND trigger_status = 1",
                        next(p.get("scheduleType"), p.get("scheduleConf"), now), num(p.get("id")));
                return changed(changed);
            }
            case "/jobinfo/remove":
                update("DELETE FROM xxl_job_log WHERE job_id = ?", num(p.get("id")));
                update("DELETE FROM xxl_job_logglue WHERE job_id = ?", num(p.get("id")));
                return changed(update("DELETE FROM xxl_job_info WHERE id = ?", num(p.get("id"))));
            case "/jobinfo/start": {
                List<Map<String, Object>> jobs = query(INFO + " WHERE id = ?", num(p.get("id")));
                if (jobs.isEmpty()) {
                    return fail("任务ID非法");
                }
                long next = next((String) jobs.get(0).get("scheduleType"), (String) jobs.get(0).get("scheduleConf"), new Date(now.getTime() + 5000));
                if (next == 0) {
                    return fail("调度类型非法，无法启动");
                }
                update("UPDATE xxl_job_info SET trigger_status = 1, trigger_last_time = 0, trigger_next_time = ?, update_time = ? WHERE id = ?",
                        next, now, num(p.get("id")));
                return ok(null);
            }
            case "/jobinfo/stop":
                return changed(update("UPDATE xxl_job_info SET trigger_status = 0, trigger_last_time = 0, trigger_next_time = 0, update_time = ?"
                        + " WHERE id = ?", now, num(p.get("id"))));
            case "/jobinfo/trigger":
                return trigger(num(p.get("id")), p.get("executorParam"), p.get("addressList"));
            case "/jobinfo/nextTriggerTime": {
                List<String> times = new ArrayList<>();
                long last = now.getTime();
                for (int i = 0; i < 5 && (last = next(p.get("scheduleType"), p.get("scheduleConf"), new Date(last))) > 0; i++) {
                    times.add(format(new Date(last)));
                }
                return times.isEmpty() ? fail("调度类型或配置非法") : ok(times);
            }
            case "/jobcode/save": {
                if (blank(p.get("glueRemark"))) {
                    return fail("请输入备注");
                }
                List<Map<String, Object>> jobs = query(INFO + " WHERE id = ?", num(p.get("id")));
                if (jobs.isEmpty()) {
                    return fail("任务ID非法");
                }
                update("UPDATE xxl_job_info SET glue_source = ?, glue_remark = ?, glue_updatetime = ?, update_time = ? WHERE id = ?",
                        p.get("glueSource"), p.get("glueRemark"), now, now, num(p.get("id")));
                // Every saved version stays in xxl_job_logglue; the xxl-job admin deletes all but
                // the latest 30 versions of a job.
                update("INSERT INTO xxl_job_logglue (job_id, glue_type, glue_source, glue_remark, add_time, update_time) VALUES (?, ?, ?, ?, ?, ?)",
                        num(p.get("id")), jobs.get(0).get("glueType"), p.get("glueSource"), p.get("glueRemark"), now, now);
                return ok(null);
            }
            case "/joblog/getJobsByGroup":
                return ok(query(INFO + " WHERE job_group = ? ORDER BY id", num(p.get("jobGroup"))));
            case "/joblog/pageList": {
                Where where = new Where().eq("job_group", num(p.get("jobGroup")), 0).eq("job_id", num(p.get("jobId")), 0);
                int status = num(p.get("logStatus"));
                where.sql.append(status == 1 ? " AND handle_code = 200" : status == 2
                        ? " AND (trigger_code NOT IN (0, 200) OR handle_code NOT IN (0, 200))" : status == 3 ? " AND trigger_code = 200 AND handle_code = 0" : "");
                return page("SELECT * FROM xxl_job_log", where, "trigger_time DESC, id DESC", p);
            }
            case "/joblog/logDetailCat": {
                List<Map<String, Object>> logs = query("SELECT * FROM xxl_job_log WHERE id = ?", num(p.get("logId")));
                if (logs.isEmpty()) {
                    return fail("日志ID非法");
                }
                Map<String, Object> log = logs.get(0);
                return executor(log).log(new LogParam(((Date) log.get("triggerTime")).getTime(), num(p.get("logId")), num(p.get("fromLineNum"))));
            }
            case "/joblog/logKill": {
                List<Map<String, Object>> logs = query("SELECT * FROM xxl_job_log WHERE id = ?", num(p.get("id")));
                if (logs.isEmpty() || !Integer.valueOf(200).equals(logs.get(0).get("triggerCode"))) {
                    return fail("调度失败，无法终止日志");
                }
                ReturnT<String> kill = executor(logs.get(0)).kill(new KillParam(((Number) logs.get(0).get("jobId")).intValue()));
                if (kill.getCode() == 200) {
                    update("UPDATE xxl_job_log SET handle_code = 500, handle_msg = ?, handle_time = ? WHERE id = ?",
                            "人为操作，主动终止:" + def(kill.getMsg(), ""), now, num(p.get("id")));
                }
                return kill;
            }
            case "/joblog/clearLog":
                return clearLog(num(p.get("jobGroup")), num(p.get("jobId")), num(p.get("type")));
            default:
                return null;
        }
    }

    static ReturnT<String> trigger(int id, String param, String addressList) throws Exception {
        List<Map<String, Object>> jobs = query(INFO + " WHERE id = ?", id);
        if (jobs.isEmpty()) {
            return fail("任务ID非法");
        }
        Map<String, Object> job = jobs.get(0);
        List<Map<String, Object>> groups = query(GROUP + " WHERE id = ?", job.get("jobGroup"));
        Map<String, Object> group = groups.isEmpty() ? Map.of() : groups.get(0);
        // a group of addressType 0 runs on the machines registered now, else on its own list
        String addresses = !blank(addressList) ? addressList : ((Number) group.getOrDefault("addressType", 1)).intValue() == 0
                ? String.join(",", REGISTRY.getOrDefault((String) group.get("appname"), Set.of())) : (String) group.get("addressList");
        // Only the first address is ever used, whatever executor_route_strategy the job holds; the
        // xxl-job admin picks the address by that strategy (first, last, round, random, consistent
        // hash, failover and others).
        String address = blank(addresses) ? null : addresses.split(",")[0].trim();
        Date now = new Date();
        param = param != null ? param : (String) job.get("executorParam");
        long logId = update("INSERT INTO xxl_job_log (job_group, job_id, executor_address, executor_handler, executor_param, trigger_time)"
                + " VALUES (?, ?, ?, ?, ?, ?)", job.get("jobGroup"), id, address, job.get("executorHandler"), param, now);
        ReturnT<String> run;
        if (address == null) {
            run = fail("调度失败：执行器地址为空");
        } else {
            TriggerParam trigger = new TriggerParam();
            trigger.setJobId(id);
            trigger.setExecutorHandler((String) job.get("executorHandler"));
            trigger.setExecutorParams(param);
            trigger.setExecutorBlockStrategy((String) job.get("executorBlockStrategy"));
            trigger.setExecutorTimeout((Integer) job.get("executorTimeout"));
            trigger.setLogId(logId);
            trigger.setLogDateTime(now.getTime());
            trigger.setGlueType((String) job.get("glueType"));
            trigger.setGlueSource((String) job.get("glueSource"));
            trigger.setGlueUpdatetime(job.get("glueUpdatetime") == null ? 0 : ((Date) job.get("glueUpdatetime")).getTime());
            // Sharding broadcast is not done: each run goes to one executor as shard 0 of 1, while
            // the admin sends a job with route strategy SHARDING_BROADCAST to every address, each
            // with its own index.
            trigger.setBroadcastTotal(1);
            // A run that fails is not retried here and executor_fail_retry_count is ignored; the
            // xxl-job admin triggers it again up to that count and can mail alarm_email.
            run = new ExecutorBizClient(address, TOKEN).run(trigger);
        }
        update("UPDATE xxl_job_log SET trigger_code = ?, trigger_msg = ? WHERE id = ?", run.getCode(), run.getMsg(), logId);
        update("UPDATE xxl_job_info SET trigger_last_time = ? WHERE id = ?", now.getTime(), id);
        return run.getCode() == 200 ? ok(null) : run;
    }

    /** type 1..4: older than 1, 3, 6, 12 months; 5..8: all but the latest 1000, 10000, 30000, 100000; 9: all */
    static ReturnT<String> clearLog(int jobGroup, int jobId, int type) throws Exception {
        if (type < 1 || type > 9) {
            return fail("清理类型参数异常");
        }
        Where where = new Where().eq("job_group", jobGroup, 0).eq("job_id", jobId, 0);
        if (type <= 4) {
            Calendar before = Calendar.getInstance();
            before.add(Calendar.MONTH, -new int[]{1, 3, 6, 12}[type - 1]);
            where.sql.append(" AND trigger_time <= ?");
            where.args.add(before.getTime());
        } else if (type <= 8) {
            List<Map<String, Object>> kept = query("SELECT id FROM xxl_job_log" + where.sql + " ORDER BY id DESC LIMIT ?, 1",
                    concat(where.args.toArray(), new int[]{1000, 10000, 30000, 100000}[type - 5]));
            if (kept.isEmpty()) {
                return ok(null);
            }
            where.sql.append(" AND id <= ?");
            where.args.add(kept.get(0).get("id"));
        }
        update("DELETE FROM xxl_job_log" + where.sql, where.args.toArray());
        return ok(null);
    }

    static Object api(String path, String body) throws Exception {
        if (path.equals("/api/callback")) {
            // Only the log row is updated, and no job listed in childJobId is triggered; the
            // xxl-job admin triggers the child jobs of a run that ends with success.
            for (HandleCallbackParam result : GSON.fromJson(body, HandleCallbackParam[].class)) {
                update("UPDATE xxl_job_log SET handle_time = ?, handle_code = ?, handle_msg = ? WHERE id = ? AND handle_code = 0",
                        new Date(), result.getHandleCode(), result.getHandleMsg(), result.getLogId());
            }
            return ok(null);
        }
        RegistryParam registry = GSON.fromJson(body, RegistryParam.class);
        Set<String> addresses = REGISTRY.computeIfAbsent(registry.getRegistryKey(), k -> ConcurrentHashMap.newKeySet());
        // Registered addresses live only in this map and never expire. The xxl-job admin stores
        // them with a heartbeat time in an xxl_job_registry table and drops an executor that has
        // not renewed within 90 seconds. The registryGroup of the call is ignored here.
        synchronized (addresses) {
            if (path.equals("/api/registry")) {
                addresses.add(registry.getRegistryValue());
            } else if (path.equals("/api/registryRemove")) {
                addresses.remove(registry.getRegistryValue());
            } else {
                return null;
            }
            update("UPDATE xxl_job_group SET address_list = ?, update_time = ? WHERE app_name = ? AND address_type = 0",
                    String.join(",", addresses), new Date(), registry.getRegistryKey());
        }
        return ok(null);
    }

    static String invalidJob(Map<String, String> p) throws Exception {
        if (query(GROUP + " WHERE id = ?", num(p.get("jobGroup"))).isEmpty()) {
            return "请选择执行器";
        }
        if (blank(p.get("jobDesc")) || blank(p.get("author"))) {
            return "请输入任务描述和负责人";
        }
        if (!"NONE".equals(def(p.get("scheduleType"), "NONE")) && next(p.get("scheduleType"), p.get("scheduleConf"), new Date()) == 0) {
            return "调度类型或配置非法";
        }
        return "BEAN".equals(def(p.get("glueType"), "BEAN")) && blank(p.get("executorHandler")) ? "请输入JobHandler" : null;
    }

    /** the next trigger time after the given one, 0 when the schedule has none */
    static long next(String scheduleType, String conf, Date after) {
        try {
            if ("CRON".equals(scheduleType)) {
                Date next = new CronExpression(conf).getNextValidTimeAfter(after);
                return next == null ? 0 : next.getTime();
            }
            if ("FIX_RATE".equals(scheduleType) && Integer.parseInt(conf) > 0) {
                return after.getTime() + Integer.parseInt(conf) * 1000L;
            }
        } catch (Exception e) {
            // an invalid cron or rate has no next time
        }
        return 0;
    }

    static ExecutorBizClient executor(Map<String, Object> log) {
        return new ExecutorBizClient((String) log.get("executorAddress"), TOKEN);
    }

    static Map<String, Object> page(String select, Where where, String order, Map<String, String> p) throws Exception {
        Number total = (Number) query("SELECT COUNT(*) AS total FROM (" + select + where.sql + ") t", where.args.toArray()).get(0).get("total");
        List<Object> args = new ArrayList<>(where.args);
        args.add(num(p.get("start")));
        args.add(p.get("length") == null ? 10 : num(p.get("length")));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("recordsTotal", total);
        page.put("recordsFiltered", total);
        page.put("data", query(select + where.sql + " ORDER BY " + order + " LIMIT ?, ?", args.toArray()));
        return page;
    }

    /** the conditions of a query, each taking its value as a parameter */
    static class Where {
        final StringBuilder sql = new StringBuilder(" WHERE 1 = 1");
        final List<Object> args = new ArrayList<>();

        Where eq(String column, int value, int all) {
            if (value != all) {
                sql.append(" AND ").append(column).append(" = ?");
                args.add(value);
            }
            return this;
        }

        Where like(String column, String value) {
            if (!blank(value)) {
                sql.append(" AND ").append(column).append(" LIKE ?");
                args.add("%" + value + "%");
            }
            return this;
        }
    }

    static Connection db() throws Exception {
        return DriverManager.getConnection(DB, env("SPRING_DATASOURCE_USERNAME", "root"), env("SPRING_DATASOURCE_PASSWORD", ""));
    }

    /** rows with camel-case keys (app_name -> appName) */
    static List<Map<String, Object>> query(String sql, Object... args) throws Exception {
        try (Connection c = db(); PreparedStatement s = bind(c.prepareStatement(sql), args); ResultSet rs = s.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (meta.getColumnLabel(i).equals("child_jobid")) {
                        continue; // selected again as childJobId, the admin's name
                    }
                    String[] words = meta.getColumnLabel(i).split("_");
                    StringBuilder key = new StringBuilder(words[0]);
                    for (int w = 1; w < words.length; w++) {
                        key.append(Character.toUpperCase(words[w].charAt(0))).append(words[w].substring(1));
                    }
                    row.put(key.toString(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    /** the generated id of an insert, else the count of changed rows */
    static long update(String sql, Object... args) throws Exception {
        try (Connection c = db(); PreparedStatement s = bind(c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS), args)) {
            int count = s.executeUpdate();
            try (ResultSet keys = s.getGeneratedKeys()) {
                return sql.startsWith("INSERT") && keys.next() ? keys.getLong(1) : count;
            }
        }
    }

    static PreparedStatement bind(PreparedStatement s, Object... args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            s.setObject(i + 1, args[i] instanceof Date ? new Timestamp(((Date) args[i]).getTime()) : args[i]);
        }
        return s;
    }

    static ReturnT<String> changed(long count) {
        return count > 0 ? ok(null) : fail("ID非法");
    }

    static <T> ReturnT<T> ok(T content) {
        return new ReturnT<>(content);
    }

    static <T> ReturnT<T> fail(String msg) {
        return new ReturnT<>(ReturnT.FAIL_CODE, msg);
    }

    static Map<String, String> form(String text) {
        Map<String, String> p = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static int num(String text) {
        return blank(text) ? 0 : Integer.parseInt(text.trim());
    }

    static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    static String def(String text, String value) {
        return blank(text) ? value : text;
    }

    static String env(String name, String value) {
        return System.getenv(name) != null ? System.getenv(name) : value;
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    static Object[] concat(Object[] first, Object... more) {
        Object[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }
}
