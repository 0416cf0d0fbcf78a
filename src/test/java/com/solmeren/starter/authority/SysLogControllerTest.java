/*
 * Checks the operation log listing and the runtime logger levels. The first test gives a fresh
 * user a role whose only menu entry is a type-3 row carrying a username equality rule on the
 * current user. The user then performs one logged action, and the test checks that this user's log
 * query is narrowed to its own rows while admin sees more. Filter checks for type, state and time
 * window follow. The other two tests push level lists to the logger endpoint and check both the
 * stored list and the live logback level.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.core.service.ISysLogService;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;

class SysLogControllerTest extends AuthorityTestBase {

    @Resource
    private ISysLogService logService;

    @Test
    void logsArePagedByTheFiltersAndNarrowedByTheDataRuleOfTheCaller() throws Exception {
        String username = unique("auth-log-");
        String userId = addUser(username);
        Map<String, Object> rule = new HashMap<>();
        // Type 3 with ruleColumn, ruleCondition and ruleValue makes this menu row a data rule. The
        // value is a template resolved against the signed-in user's username.
        rule.put("parentId", "111");
        rule.put("name", username);
        rule.put("code", "sys:log");
        rule.put("moduleCode", "gc-starter");
        rule.put("type", 3);
        rule.put("ruleColumn", "username");
        rule.put("ruleCondition", "eq");
        rule.put("ruleValue", "'#{currentUser.username}'");
        String ruleId = ok(post("/sys/menu", rule)).asText();
        Map<String, Object> role = new HashMap<>();
        role.put("name", username);
        role.put("code", username);
        role.put("moduleCode", "gc-starter");
        role.put("weight", 5);
        String roleId = ok(post("/sys/role", role)).asText();
        Map<String, Object> menus = new HashMap<>();
        menus.put("id", roleId);
        menus.put("menuIdList", Collections.singletonList(ruleId));
        // Granting the role the rule row is what later narrows the user's log queries.
        ok(post("/sys/role/auth/menu", menus));
        Map<String, Object> userRoles = new HashMap<>();
        userRoles.put("userId", userId);
        userRoles.put("roleIdList", Collections.singletonList(roleId));
        ok(post("/sys/role/update/userRoleList", userRoles));

        String token = SignIn.token(userId);
        Map<String, Object> info = new HashMap<>();
        info.put("username", username);
        info.put("realName", username);
        // Updating one's own profile is the action that writes a log row under this username.
        ok(call(HttpMethod.POST, "/sys/user/info/update", token, info));
        LambdaQueryWrapper<SysLogEntity> own = new LambdaQueryWrapper<SysLogEntity>().eq(SysLogEntity::getUsername, username);
        // The log row may not be stored right away, so the loop polls up to 50 times at 100 ms,
        // about five seconds, until a row exists.
        for (int i = 0; i < 50 && logService.count(own) == 0; i++) {
            Thread.sleep(100);
        }

        JsonNode seen = ok(call(HttpMethod.GET, "/sys/log?current=1&size=100", token, null));
        // The data rule limits the user's listing to rows with its own username.
        assertThat(seen.get("list").findValuesAsText("username")).isNotEmpty().allMatch(username::equals);
        // The narrowed total must match a direct database count, so the rule filters the count as
        // well as the rows.
        assertThat(seen.get("total").asLong()).isEqualTo(logService.count(own));
        // Admin has no such rule, so admin's total exceeds the user's narrowed total.
        assertThat(ok(get("/sys/log?current=1&size=1")).get("total").asLong()).isGreaterThan(seen.get("total").asLong());

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A window from one hour before now to one hour after is wide enough to include the row
        // written above.
        String span = "&startTime=" + format.format(new Date(System.currentTimeMillis() - 3600_000L))
                + "&endTime=" + format.format(new Date(System.currentTimeMillis() + 3600_000L));
        JsonNode filtered = ok(get("/sys/log?current=1&size=100&searchKey=" + username + "&type=3&state=2" + span)).get("list");
        assertThat(filtered.findValuesAsText("operation")).contains("更新个人信息");
        // Each of these queries changes one filter away from the matching values, so each must
        // find nothing.
        assertThat(ok(get("/sys/log?current=1&size=100&searchKey=" + username + "&type=2")).get("total").asInt()).isZero();
        assertThat(ok(get("/sys/log?current=1&size=100&searchKey=" + username + "&state=1")).get("total").asInt()).isZero();
        assertThat(ok(get("/sys/log?current=1&size=100&searchKey=" + username + "&startTime=2000-01-01 00:00:00&endTime=2000-01-02 00:00:00"))
                .get("total").asInt()).isZero();
    }

    @Test
    void logLevelsAreStoredAndTakenByLogback() {
        String name = "com.solmeren.starter.authority.level";
        Map<String, Object> level = new HashMap<>();
        level.put("packagePreffix", name);
        level.put("level", "DEBUG");
        // The body is a list of prefix and level pairs, and the change reaches the live logback
        // logger for that prefix.
        ok(call(HttpMethod.PUT, "/sys/logger/level", admin, Collections.singletonList(level)));
        LoggerContext logback = (LoggerContext) LoggerFactory.getILoggerFactory();
        assertThat(logback.getLogger(name).getLevel()).isEqualTo(Level.DEBUG);
        level.put("level", "WARN");
        ok(call(HttpMethod.PUT, "/sys/logger/level", admin, Arrays.asList(level)));
        assertThat(logback.getLogger(name).getLevel()).isEqualTo(Level.WARN);
        JsonNode stored = ok(get("/sys/logger/level"));
        // Setting the same prefix twice replaces its stored entry rather than adding a second one.
        assertThat(stored.findValuesAsText("packagePreffix")).containsOnlyOnce(name);
        assertThat(stored.findValuesAsText("level")).contains("WARN");
    }

    @Test
    void storedLevelsWithTheRootAreSentBackAndKeptWhenAChangeIsRefused() {
        String name = "com.solmeren.starter.authority.kept";
        Map<String, Object> root = new HashMap<>();
        root.put("packagePreffix", "root");
        // The root entry is sent with logback's current ROOT level, so storing it does not change
        // the root logger.
        root.put("level", ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("ROOT").getLevel().toString());
        Map<String, Object> kept = new HashMap<>();
        kept.put("packagePreffix", name);
        kept.put("level", "DEBUG");
        ok(call(HttpMethod.PUT, "/sys/logger/level", admin, Arrays.asList(root, kept)));
        // The stored list as returned by GET is accepted back as a PUT body unchanged.
        ok(call(HttpMethod.PUT, "/sys/logger/level", admin, ok(get("/sys/logger/level"))));
        Map<String, Object> blank = new HashMap<>();
        // A blank package prefix is rejected.
        blank.put("packagePreffix", "");
        blank.put("level", "INFO");
        assertThat(refused(call(HttpMethod.PUT, "/sys/logger/level", admin, Collections.singletonList(blank)))).isEqualTo("包前缀不能为空");
        // The refused update leaves the stored list as it was, with root and the prefix each
        // present once.
        assertThat(ok(get("/sys/logger/level")).findValuesAsText("packagePreffix")).containsOnlyOnce("root", name);
    }
}
