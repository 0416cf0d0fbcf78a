/*
 * Exercises the program's /xxlJob endpoints for executor groups, jobs and run logs over HTTP, each
 * call signed in with a lazily fetched admin token. Each test builds its own fixtures through
 * addGroup and addJob. Their titles and descriptions carry the run suffix, so searches and
 * duplicate checks match only that test's rows. Ids come back from the page and create answers and
 * are passed to the endpoint under test. Runs triggered on a group with addressType 0 go to this
 * program's own executor, and handled polls the log page until the run reports its end. Most
 * answers go through data, which first asserts that the outer code is 200.
 */
package com.solmeren.starter.plugins.xxl.job;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.plugins.xxl.job.config.XxlJobConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpMethod;

/**
 * The xxl-job endpoints against the admin stand-in (stubs/XxlJobAdmin.java), with the program's own executor running
 * XxlJobSample's handlers. Every call goes through get/post below, signed in as the seeded admin.
 */
@ExtendWith(OutputCaptureExtension.class)
class XxlJobControllersTest extends AbstractServerTest {

    /**
     * Read for the executor's appname in addGroup, and its admin addresses are swapped and
     * restored in anUnreachableAdminAnswersAnError.
     */
    @Resource
    private XxlJobConfig xxlJobConfig;

    @Resource
    private SysUserDao userDao;

    /**
     * Base-36 nanoTime, for example 1295 gives "zz". JUnit makes a new instance per test method by
     * default, so each test gets its own suffix.
     */
    private final String run = Long.toString(System.nanoTime(), 36);

    /**
     * Filled on first use by token() and reused for the rest of the test.
     */
    private String adminToken;

    // executor groups

    @Test
    void addedGroupIsFoundInThePageByItsTitle() {
        // The group is created with addressType 1, so it gets its own appname "app-page"+run and a
        // fixed loopback address.
        int id = addGroup("page" + run, 1);
        JSONObject page = data(get("/xxlJob/jobGroup?current=1&size=5&searchKey=page" + run));
        // Exactly one match, because the run suffix makes the title unique to this test.
        assertThat(page.getInt("recordsTotal")).isEqualTo(1);
        assertThat(page.getJSONArray("data").getJSONObject(0).getInt("id")).isEqualTo(id);
    }

    @Test
    void detailAnswersTheGroupOrTheAdminsFailure() {
        int id = addGroup("detail" + run, 1);
        JSONObject detail = data(get("/xxlJob/jobGroup/" + id));
        // The endpoint's own R is 200, and data returns the admin's JSON, which carries its own
        // code and content.
        assertThat(detail.getInt("code")).isEqualTo(200);
        // addGroup gives a group with addressType 1 the appname "app-" plus its title.
        assertThat(detail.getJSONObject("content").getString("appname")).isEqualTo("app-detail" + run);
        // No group has id 0. The admin answers code 500 inside an outer R of 200, so data still
        // passes.
        assertThat(data(get("/xxlJob/jobGroup/0")).getInt("code")).isEqualTo(500);
    }

    @Test
    void updateChangesTheGroup() {
        int id = addGroup("update" + run, 1);
        // Sends the whole group with only the appname changed. The title stays the same, so the
        // group's own title does not clash with itself.
        JSONObject answer = data(post("/xxlJob/jobGroup/update", Map.of("id", id, "appname", "app-new" + run, "title", "update" + run,
                "addressType", 1, "addressList", "http://127.0.0.1:1/")));
        assertThat(answer.getInt("code")).isEqualTo(200);
        assertThat(data(get("/xxlJob/jobGroup/" + id)).getJSONObject("content").getString("appname")).isEqualTo("app-new" + run);
    }

    @Test
    void deleteRemovesTheGroup() {
        int id = addGroup("delete" + run, 1);
        // A null body, since the id travels in the path.
        assertThat(data(post("/xxlJob/jobGroup/delete/" + id, null)).getInt("code")).isEqualTo(200);
        // Once deleted, the detail lookup fails the same way as for id 0.
        assertThat(data(get("/xxlJob/jobGroup/" + id)).getInt("code")).isEqualTo(500);
    }

    @Test
    void allListsTheGroupsFromTheAdminsTable() {
        int id = addGroup("all" + run, 1);
        // Read without data, because this answer's data is an array rather than an object.
        JSONArray all = new JSONObject(get("/xxlJob/jobGroup/getAll")).getJSONArray("data");
        assertThat(ids(all)).contains(id);
        // ids keeps the array's order, so the list index of id is also its row index in all.
        assertThat(all.getJSONObject(ids(all).indexOf(id)).getString("addressList")).isEqualTo("http://127.0.0.1:1/");
    }

    @Test
    void repeatIsTrueForAnotherGroupsAppnameOrTitleOnly() {
        int id = addGroup("repeat" + run, 1);
        // True because a group with this appname already exists and no id is given to exclude it.
        assertThat(repeat("/xxlJob/jobGroup/repeat", Map.of("appname", "app-repeat" + run))).isTrue();
        assertThat(repeat("/xxlJob/jobGroup/repeat", Map.of("title", "repeat" + run))).isTrue();
        // Passing the group's own id excludes it from the check, so its own appname is not a
        // repeat.
        assertThat(repeat("/xxlJob/jobGroup/repeat", Map.of("id", id, "appname", "app-repeat" + run))).isFalse();
        // No group carries this appname, so the answer is false.
        assertThat(repeat("/xxlJob/jobGroup/repeat", Map.of("appname", "app-free" + run))).isFalse();
    }

    // jobs

    @Test
    void addedJobIsFoundInThePageOfItsGroup() {
        int group = addGroup("jobs" + run, 1);
        int id = addJob(group, "page" + run, "param");
        // Filtered both by group and by description, so containsExactly shows no other job leaks
        // into the page.
        JSONObject page = data(get("/xxlJob/jobInfo?current=1&size=5&jobGroup=" + group + "&searchKey=page" + run));
        assertThat(ids(page.getJSONArray("data"))).containsExactly(id);
    }

    @Test
    void updateChangesTheJob() {
        int group = addGroup("jobs" + run, 1);
        int id = addJob(group, "update" + run, "param");
        // job returns a mutable copy, so the id can be added for the update.
        Map<String, Object> job = job(group, "updated" + run, "alarm");
        job.put("id", id);
        assertThat(data(post("/xxlJob/jobInfo/update", job)).getInt("code")).isEqualTo(200);
        // The change is checked on the row from getAllJobs rather than on the update's answer.
        assertThat(jobRow(id).getString("executorHandler")).isEqualTo("alarm");
    }

    @Test
    void deleteRemovesTheJob() {
        int group = addGroup("jobs" + run, 1);
        int id = addJob(group, "delete" + run, "param");
        assertThat(data(post("/xxlJob/jobInfo/delete/" + id, null)).getInt("code")).isEqualTo(200);
        assertThat(ids(new JSONObject(get("/xxlJob/jobInfo/getAllJobs")).getJSONArray("data"))).doesNotContain(id);
    }

    @Test
    void startSchedulesTheJobAndStopEndsIt() {
        int group = addGroup("jobs" + run, 1);
        int id = addJob(group, "start" + run, "param");
        // Starting sets triggerStatus to 1 and stopping sets it back to 0, both read from the
        // job's row.
        assertThat(data(post("/xxlJob/jobInfo/start/update/" + id, null)).getInt("code")).isEqualTo(200);
        assertThat(jobRow(id).getInt("triggerStatus")).isEqualTo(1);
        assertThat(data(post("/xxlJob/jobInfo/stop/update/" + id, null)).getInt("code")).isEqualTo(200);
        assertThat(jobRow(id).getInt("triggerStatus")).isZero();
    }

    @Test
    void triggerRunsTheParamHandlerInTheProgram(CapturedOutput output) throws InterruptedException {
        // addressType 0 points the group at this program's own executor, so the "param" handler
        // really runs here.
        int id = addJob(addGroup("trigger" + run, 0), "param" + run, "param");
        // A code of 200 only means the trigger was accepted; handled then waits for the run to
        // end.
        assertThat(data(post("/xxlJob/jobInfo/trigger", Map.of("id", id, "executorParam", "p-" + run))).getInt("code")).isEqualTo(200);
        assertThat(handled(id).getInt("handleCode")).isEqualTo(200);
        // The handler's log line with the passed parameter must appear in the output captured by
        // OutputCaptureExtension.
        assertThat(output.getOut()).contains("param任务开始执行，任务参数: p-" + run);
    }

    @Test
    void triggerOfTheAlarmHandlerEndsAsFailure() throws InterruptedException {
        // The "alarm" handler fails on purpose. Its run still triggers with 200, but it ends with
        // handleCode 500 and the handler's message.
        int id = addJob(addGroup("trigger" + run, 0), "alarm" + run, "alarm");
        assertThat(data(post("/xxlJob/jobInfo/trigger", Map.of("id", id))).getInt("code")).isEqualTo(200);
        JSONObject log = handled(id);
        assertThat(log.getInt("handleCode")).isEqualTo(500);
        assertThat(log.getString("handleMsg")).contains("测试告警是否生效");
    }

    @Test
    void nextTriggerTimesOfACronAreTheAdmins() {
        // The admin computes the times for the cron "0 30 1 * * ?", which means 01:30 every day.
        // Only a non-empty list is checked.
        JSONObject next = data(post("/xxlJob/jobInfo/nextTriggerTime", Map.of("scheduleType", "CRON", "scheduleConf", "0 30 1 * * ?")));
        assertThat(next.getInt("code")).isEqualTo(200);
        assertThat(next.getJSONArray("content").length()).isPositive();
    }

    @Test
    void jobsOfAGroupAreOnlyItsJobs() {
        int group = addGroup("byGroup" + run, 1);
        int id = addJob(group, "byGroup" + run, "param");
        // A job in a second group, which must not show up in the first group's list.
        addJob(addGroup("other" + run, 1), "other" + run, "param");
        // This answer wraps the admin's JSON, so the rows sit under content.
        assertThat(ids(data(get("/xxlJob/jobInfo/getJobsByGroup/" + group)).getJSONArray("content"))).containsExactly(id);
    }

    @Test
    void allJobsListsTheJobsFromTheAdminsTable() {
        int id = addJob(addGroup("jobs" + run, 1), "all" + run, "param");
        assertThat(jobRow(id).getString("jobDesc")).isEqualTo("all" + run);
        // The cron that job gives every fixture.
        assertThat(jobRow(id).getString("scheduleConf")).isEqualTo("0 0 1 * * ?");
    }

    @Test
    void repeatIsTrueForAnotherJobsDescriptionOnly() {
        int id = addJob(addGroup("jobs" + run, 1), "repeat" + run, "param");
        assertThat(repeat("/xxlJob/jobInfo/repeat", Map.of("jobDesc", "repeat" + run))).isTrue();
        // As for groups, passing the job's own id keeps its description from counting as a repeat.
        assertThat(repeat("/xxlJob/jobInfo/repeat", Map.of("id", id, "jobDesc", "repeat" + run))).isFalse();
        assertThat(repeat("/xxlJob/jobInfo/repeat", Map.of("jobDesc", "free" + run))).isFalse();
    }

    @Test
    void savedCodeVersionsAreListedNewestFirst() {
        int id = addJob(addGroup("jobs" + run, 1), "code" + run, "param");
        // Two saves, v1 then v2, each with its own remark.
        assertThat(data(post("/xxlJob/jobInfo/saveJobCode", Map.of("id", id, "glueSource", "v1", "glueRemark", "first"))).getInt("code")).isEqualTo(200);
        assertThat(data(post("/xxlJob/jobInfo/saveJobCode", Map.of("id", id, "glueSource", "v2", "glueRemark", "second"))).getInt("code")).isEqualTo(200);
        JSONArray versions = new JSONObject(get("/xxlJob/jobInfo/getJobCodeVersions?id=" + id)).getJSONArray("data");
        assertThat(versions.length()).isEqualTo(2);
        // Index 0 is the newest save (v2), and index 1 is the first save with remark "first".
        assertThat(versions.getJSONObject(0).getString("glueSource")).isEqualTo("v2");
        assertThat(versions.getJSONObject(1).getString("glueRemark")).isEqualTo("first");
        // The job row itself holds the latest saved source.
        assertThat(jobRow(id).getString("glueSource")).isEqualTo("v2");
    }

    // run logs

    @Test
    void logTextOfARunHoldsItsParameter() throws InterruptedException {
        // A group with addressType 0, so this program's executor runs the job and writes the log.
        int id = addJob(addGroup("cat" + run, 0), "cat" + run, "param");
        post("/xxlJob/jobInfo/trigger", Map.of("id", id, "executorParam", "cat-" + run));
        JSONObject text = data(post("/xxlJob/jobLog/logDetailCat", Map.of("logId", handled(id).getLong("id"), "fromLineNum", 1)));
        assertThat(text.getInt("code")).isEqualTo(200);
        assertThat(text.getJSONObject("content").getString("logContent")).contains("cat-" + run);
    }

    @Test
    void killEndsARunningRun() throws InterruptedException {
        // Uses the "busy" handler, which the test expects to still be running when it is killed.
        int id = addJob(addGroup("kill" + run, 0), "kill" + run, "busy");
        post("/xxlJob/jobInfo/trigger", Map.of("id", id));
        // Read at once without handled, so the run is still in progress. A triggerCode of 200
        // shows it was dispatched.
        JSONObject log = logs("jobId=" + id).getJSONObject(0);
        assertThat(log.getInt("triggerCode")).isEqualTo(200);
        // Kills the run by its log id. The run then ends with handleCode 500, which handled picks
        // up.
        assertThat(data(post("/xxlJob/jobLog/logKill/delete/" + log.getLong("id"), null)).getInt("code")).isEqualTo(200);
        assertThat(handled(id).getInt("handleCode")).isEqualTo(500);
    }

    @Test
    void clearLogClearsTheRunsOfTheJob() throws InterruptedException {
        int id = addJob(addGroup("clear" + run, 0), "clear" + run, "param");
        post("/xxlJob/jobInfo/trigger", Map.of("id", id));
        // Waits for the run to report its end before its logs are cleared.
        handled(id);
        assertThat(data(post("/xxlJob/jobLog/clearLog", Map.of("jobId", id, "type", 9))).getInt("code")).isEqualTo(200);
        // After clearLog for this job, the log page has no rows for it.
        assertThat(logs("jobId=" + id).length()).isZero();
    }

    // sign-in and permissions of the endpoints, the client's sign-in at the admin and its errors

    @Test
    void aWriteWithoutItsPermissionIsRefused() {
        // A user with no roles and no tenant-manager flag, so it is signed in but holds no xxl-job
        // permission.
        SysUserEntity user = new SysUserEntity();
        user.setUsername("xxl-" + run);
        user.setRealName("xxl-" + run);
        user.setStatus(1);
        user.setTenantManager(false);
        userDao.insert(user);
        // Signs in as this user with a token for the id read after the insert. Creating a group is
        // refused with 403.
        String answer = rest.exchange("/xxlJob/jobGroup", HttpMethod.POST, SignIn.with(SignIn.token(user.getId()),
                Map.of("appname", "app-refused" + run, "title", "refused" + run, "addressType", 1, "addressList", "http://127.0.0.1:1/")), String.class).getBody();
        assertThat(new JSONObject(answer).getInt("code")).isEqualTo(403);
        // Without any sign-in header the page answers 401.
        assertThat(new JSONObject(rest.getForObject("/xxlJob/jobGroup?current=1&size=1", String.class)).getInt("code")).isEqualTo(401);
        // The refused group's title is still free, which shows the create never reached the admin.
        assertThat(repeat("/xxlJob/jobGroup/repeat", Map.of("title", "refused" + run))).isFalse();
    }

    @Test
    void anUnreachableAdminAnswersAnError() {
        String addresses = xxlJobConfig.getAdmin().getAddresses();
        // Port 1 on loopback, where the admin calls are expected to fail.
        xxlJobConfig.getAdmin().setAddresses("http://127.0.0.1:1");
        try {
            JSONObject answer = new JSONObject(get("/xxlJob/jobGroup?current=1&size=1"));
            assertThat(answer.getInt("code")).isEqualTo(500);
            // The error message names the admin path that failed.
            assertThat(answer.getString("msg")).contains("/jobgroup/pageList");
        } finally {
            // Restored in finally because the config is a shared bean that later tests rely on.
            xxlJobConfig.getAdmin().setAddresses(addresses);
        }
    }

    // helpers: the calls (one place to add a sign-in), fixtures and reads

    private String get(String path) {
        // Every test call goes through get or post, so the admin token is attached to each one.
        return rest.exchange(path, HttpMethod.GET, SignIn.with(token()), String.class).getBody();
    }

    private String post(String path, Map<String, ?> body) {
        return rest.exchange(path, HttpMethod.POST, SignIn.with(token(), body), String.class).getBody();
    }

    /** the seeded admin's token, which holds every xxl-job permission */
    private String token() {
        // Fetched once per test instance.
        if (adminToken == null) {
            adminToken = SignIn.admin();
        }
        return adminToken;
    }

    /** the data of an R answer: here the admin's JSON */
    private static JSONObject data(String answer) {
        JSONObject r = new JSONObject(answer);
        // The raw answer is the assertion's description, so a failure shows the whole body.
        assertThat(r.getInt("code")).as(answer).isEqualTo(200);
        return r.getJSONObject("data");
    }

    private boolean repeat(String path, Map<String, ?> body) {
        // Duplicate checks answer a bare boolean in data.
        return new JSONObject(post(path, body)).getBoolean("data");
    }

    /** a group with appname app-TITLE; addressType 0 takes this program's executor (the settings' appname) */
    private int addGroup(String title, int addressType) {
        // addressType 0 takes the executor's appname and sends no addressList. Otherwise the
        // appname is "app-"+title with a fixed loopback address.
        Map<String, Object> group = addressType == 0 ? Map.of("appname", xxlJobConfig.getExecutor().getAppname(), "title", title, "addressType", 0)
                : Map.of("appname", "app-" + title, "title", title, "addressType", 1, "addressList", "http://127.0.0.1:1/");
        assertThat(data(post("/xxlJob/jobGroup", group)).getInt("code")).isEqualTo(200);
        // Reads the new id back by searching for the title with page size 1. This relies on the
        // run suffix making the title unique.
        return data(get("/xxlJob/jobGroup?current=1&size=1&searchKey=" + title)).getJSONArray("data").getJSONObject(0).getInt("id");
    }

    private Map<String, Object> job(int group, String desc, String handler) {
        // Copied into a HashMap because Map.of is immutable, and updateChangesTheJob adds an id.
        return new HashMap<>(Map.of("jobGroup", group, "jobDesc", desc, "author", "test", "scheduleType", "CRON",
                "scheduleConf", "0 0 1 * * ?", "glueType", "BEAN", "executorHandler", handler, "executorRouteStrategy", "FIRST",
                "executorBlockStrategy", "SERIAL_EXECUTION"));
    }

    private int addJob(int group, String desc, String handler) {
        JSONObject answer = data(post("/xxlJob/jobInfo", job(group, desc, handler)));
        assertThat(answer.getInt("code")).as(answer.toString()).isEqualTo(200);
        // The admin answers the new job's id as a string in content.
        return Integer.parseInt(answer.getString("content"));
    }

    private JSONObject jobRow(int id) {
        JSONArray all = new JSONObject(get("/xxlJob/jobInfo/getAllJobs")).getJSONArray("data");
        // If the id is absent, indexOf gives -1 and getJSONObject throws.
        return all.getJSONObject(ids(all).indexOf(id));
    }

    private JSONArray logs(String query) {
        // The first ten rows of the log page for the given filter.
        return data(get("/xxlJob/jobLog?current=1&size=10&" + query)).getJSONArray("data");
    }

    /** the job's latest run log once the executor has reported its end */
    private JSONObject handled(int jobId) throws InterruptedException {
        // Up to 100 polls 200 ms apart, about 20 seconds in total. Each test triggers its job
        // once, so row 0 is that run.
        for (int i = 0; i < 100; i++) {
            JSONObject log = logs("jobId=" + jobId).getJSONObject(0);
            // A handleCode of 0 means the executor has not reported the end yet.
            if (log.getInt("handleCode") != 0) {
                return log;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("the run of job " + jobId + " did not end");
    }

    private static List<Integer> ids(JSONArray rows) {
        // Collected in row order, so list indexes match array indexes.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            ids.add(rows.getJSONObject(i).getInt("id"));
        }
        return ids;
    }
}
