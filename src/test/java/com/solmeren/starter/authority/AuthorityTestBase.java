package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.core.service.ISysUserService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Calls of the authority routes as the seeded admin (or a token given), answers read as JSON.
 */
abstract class AuthorityTestBase extends AbstractServerTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Resource
    protected ISysUserService userService;

    protected String admin;

    @BeforeEach
    void signIn() {
        admin = SignIn.admin();
    }

    /** a name no earlier run used */
    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    protected JsonNode get(String path) {
        return call(HttpMethod.GET, path, admin, null);
    }

    protected JsonNode post(String path, Object body) {
        return call(HttpMethod.POST, path, admin, body);
    }

    protected JsonNode call(HttpMethod method, String path, String token, Object body) {
        String answer = rest.exchange(path, method, token == null ? new HttpEntity<>(body) : SignIn.with(token, body), String.class).getBody();
        try {
            return answer == null ? null : JSON.readTree(answer);
        } catch (Exception e) {
            throw new IllegalStateException(answer, e);
        }
    }

    /** the data of an answer that must be a success */
    protected static JsonNode ok(JsonNode answer) {
        assertThat(answer.path("code").asInt()).as(answer.toString()).isEqualTo(200);
        return answer.get("data");
    }

    /** the message of an answer that must be a refusal */
    protected static String refused(JsonNode answer) {
        assertThat(answer.path("code").asInt()).as(answer.toString()).isNotEqualTo(200);
        return answer.get("msg").asText();
    }

    /** a business role of the module gc-starter */
    protected static Map<String, Object> role(String code, int weight) {
        Map<String, Object> role = new HashMap<>();
        role.put("name", code);
        role.put("code", code);
        role.put("type", "2");
        role.put("moduleCode", "gc-starter");
        role.put("weight", weight);
        return role;
    }

    /** a user of the default organisation, light (weight 1), without roles */
    protected String addUser(String username) {
        return addUser(username, 1);
    }

    protected String addUser(String username, int weight) {
        SysUserDTO user = new SysUserDTO();
        user.setUsername(username);
        user.setRealName(username);
        user.setOrgId("2");
        user.setBelongOrgIdList(Collections.singletonList("2"));
        user.setStatus(1);
        user.setWeight(weight);
        return ok(post("/sys/user", user)).asText();
    }
}
