/*
 * Checks that one call to a logged endpoint leaves exactly one row in gc_log. The row is found by
 * a User-Agent unique to this run, and the test polls for it because the row is written after the
 * response.
 */
package com.solmeren.starter.core.aspect;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.vo.R;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

class SysLogAspectTest extends AbstractServerTest {

    @Resource
    private JdbcTemplate jdbcTemplate;

    @Test
    void aSysLogCallLeavesOneLogRow() throws InterruptedException {
        // Set one second before now, so the create_date written a moment later is still after it
        // if the stored time is coarser or the clocks differ slightly.
        Timestamp start = new Timestamp(System.currentTimeMillis() - 1000);
        // The nanoTime suffix makes the agent unique to this run, so the query finds only this
        // call's row and hasSize(1) would catch a second row.
        String agent = "SysLogAspectTest-" + System.nanoTime();
        HttpHeaders headers = new HttpHeaders();
        // The admin sign-in headers are copied first, and the User-Agent is set over them
        // afterwards.
        headers.putAll(SignIn.with(SignIn.admin()).getHeaders());
        headers.set(HttpHeaders.USER_AGENT, agent);
        R<?> answer = rest.exchange("/sys/logout/delete", HttpMethod.POST, new HttpEntity<>(headers), R.class).getBody();
        assertThat(answer.getCode()).isEqualTo(200);
        List<Map<String, Object>> rows = List.of();
        // the listener saves the row on another thread
        for (int i = 0; i < 50 && rows.isEmpty(); i++) {
            // Polls up to 50 times at 200 ms, about ten seconds, and stops at the first non-empty
            // result.
            Thread.sleep(200);
            rows = jdbcTemplate.queryForList("select * from gc_log where user_agent = ?", agent);
        }
        assertThat(rows).hasSize(1);
        Map<String, Object> row = rows.get(0);
        assertThat(row.get("username")).isEqualTo("admin");
        // The log type is read through Number because the JDBC driver decides the boxed type of
        // the column.
        assertThat(((Number) row.get("type")).intValue()).isEqualTo(10);
        assertThat(row.get("operation")).isEqualTo("登出");
        assertThat(row.get("request_uri")).isEqualTo("/sys/logout/delete");
        assertThat((Timestamp) row.get("create_date")).isAfter(start);
        // create_by holds the signed-in admin's id, not the default creator that a call with
        // nobody signed in gets.
        assertThat(row.get("create_by")).isEqualTo(SignIn.user("admin").getId());
    }
}
