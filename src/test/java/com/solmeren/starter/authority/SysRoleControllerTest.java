/*
 * Drives the role endpoints through the inherited helpers get, post, ok, refused, role, unique and
 * addUser, as the default caller, which is admin with a maximum role weight of 100. The first test
 * takes one role through creation, update, lookup and deletion, checking the weight ceiling and
 * code uniqueness along the way. The second shows that the ceiling is judged by the module of the
 * stored role, not by the module named in the request. The third grants menus and users to a role
 * and copies one user's roles to others. Each test creates its own uniquely named roles and users.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.core.service.ISysRoleService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class SysRoleControllerTest extends AuthorityTestBase {

    @Resource
    private ISysRoleService roleService;

    @Test
    void rolesAreAddedChangedAndDeletedUnderTheWeightRule() {
        // Without moduleCode the page is refused. With it, the shipped module appears among the
        // rows.
        assertThat(refused(get("/sys/role?current=1&size=10"))).isEqualTo("模块编码不能为空");
        JsonNode page = ok(get("/sys/role?current=1&size=100&moduleCode=gc-starter"));
        assertThat(page.get("list").findValuesAsText("moduleName")).contains("系统管理");

        // At 100 the role would weigh as much as the caller, and creation is refused even at that
        // equal value. Dropping to 10 lets it through.
        Map<String, Object> role = role(unique("auth-role-"), 100);
        assertThat(refused(post("/sys/role", role))).isEqualTo("不允许添加超过自身角色权重的角色");
        role.put("weight", 10);
        String id = ok(post("/sys/role", role)).asText();
        assertThat(ok(get("/sys/role/" + id)).get("weight").asInt()).isEqualTo(10);

        // Putting the returned id into the same map turns it into an update body. A weight of 20
        // is still under the caller's 100.
        role.put("id", id);
        role.put("weight", 20);
        ok(post("/sys/role/update", role));
        assertThat(ok(get("/sys/role/" + id)).get("weight").asInt()).isEqualTo(20);
        // A second role claims a fresh code so that renaming the first role onto it hits the
        // duplicate-code refusal.
        String taken = unique("auth-role-");
        ok(post("/sys/role", role(taken, 10)));
        role.put("code", taken);
        assertThat(refused(post("/sys/role/update", role))).isEqualTo("角色编码: " + taken + " 已被占用，换一个吧");
        role.put("code", role.get("name"));
        role.put("weight", 100);
        assertThat(refused(post("/sys/role/update", role))).isEqualTo("不允许修改超过自身角色权重的权重");

        assertThat(ok(get("/sys/role/business/list")).findValuesAsText("id")).contains(id);
        assertThat(ok(post("/sys/role/getByCodeList", Collections.singletonList(role.get("code")))).findValuesAsText("id")).containsExactly(id);
        assertThat(ok(post("/sys/role/getByIdList", Arrays.asList(id, "1"))).findValuesAsText("id")).containsExactlyInAnyOrder(id, "1");

        assertThat(refused(post("/sys/role/delete/1", null))).isEqualTo("不允许删除角色权重大于等于当前用户角色权重的角色！");
        // Once deleted, the role reads back as null rather than as an error.
        ok(post("/sys/role/delete/" + id, null));
        JsonNode deleted = ok(get("/sys/role/" + id));
        assertThat(deleted == null || deleted.isNull()).isTrue();

        // The delete path also takes several ids joined by "-". The id here is already gone, and
        // next is still removed.
        String next = ok(post("/sys/role", role(unique("auth-role-"), 10))).asText();
        ok(post("/sys/role/delete/" + id + "-" + next, null));
        assertThat(roleService.getById(next)).isNull();
    }

    @Test
    void theWeightRuleTakesTheModuleOfTheStoredRole() {
        // A weight-50 role is saved straight through the service in a module of its own. The
        // requests below name gc-starter, where admin weighs 100, yet both are refused. So the
        // ceiling comes from the stored role's module.
        SysRoleEntity other = new SysRoleEntity();
        other.setName(unique("auth-other-"));
        other.setCode(other.getName());
        other.setType("2");
        other.setModuleCode(unique("auth-mod-"));
        other.setWeight(50);
        roleService.save(other);

        Map<String, Object> users = new HashMap<>();
        users.put("moduleCode", "gc-starter");
        users.put("roleId", other.getId());
        users.put("userIdList", Collections.singletonList(addUser(unique("auth-ru-"))));
        assertThat(refused(post("/sys/role/user/auth", users))).isEqualTo("不允许为权重超过自身角色权重的角色分配用户");
        // The refused assignment left no user on the role.
        assertThat(ok(get("/sys/user/userList/" + other.getId()))).isEmpty();

        Map<String, Object> role = role(other.getCode(), 60);
        role.put("id", other.getId());
        assertThat(refused(post("/sys/role/update", role))).isEqualTo("不允许修改超过自身角色权重的角色");
        // The refused update to 60 left the stored weight at 50.
        assertThat(roleService.getById(other.getId()).getWeight()).isEqualTo(50);
    }

    @Test
    void menusAndUsersOfARole() {
        String roleId = ok(post("/sys/role", role(unique("auth-grant-"), 10))).asText();
        Map<String, Object> menus = new HashMap<>();
        menus.put("id", roleId);
        menus.put("menuIdList", Arrays.asList("100", "101"));
        ok(post("/sys/role/auth/menu", menus));
        // Menu ids come back as JSON strings, hence the quoted match.
        assertThat(ok(get("/sys/role/menu/ids/" + roleId)).toString()).contains("\"100\"", "\"101\"");

        String first = addUser(unique("auth-ru-"));
        String second = addUser(unique("auth-ru-"));
        Map<String, Object> users = new HashMap<>();
        users.put("moduleCode", "gc-starter");
        users.put("roleId", roleId);
        users.put("userIdList", Collections.singletonList(first));
        ok(post("/sys/role/user/auth", users));
        // containsExactly shows only the user in userIdList was assigned.
        assertThat(ok(get("/sys/user/userList/" + roleId)).findValuesAsText("id")).containsExactly(first);

        Map<String, Object> userRoles = new HashMap<>();
        userRoles.put("userId", first);
        userRoles.put("roleIdList", Arrays.asList(roleId, "2"));
        // The user's role list is replaced with roleId and role "2". Role "1" alone is then
        // refused for weighing more than the caller's maximum. Only the message's prefix is
        // checked.
        ok(post("/sys/role/update/userRoleList", userRoles));
        assertThat(ok(get("/sys/role/list/" + first)).findValuesAsText("id")).containsExactlyInAnyOrder(roleId, "2");
        userRoles.put("roleIdList", Collections.singletonList("1"));
        assertThat(refused(post("/sys/role/update/userRoleList", userRoles))).startsWith("不允许设置大于自身最大权重的角色");

        // otherUserId is the user whose roles are copied. userIdList may include that user too,
        // and afterwards both users hold the same two roles.
        Map<String, Object> other = new HashMap<>();
        other.put("otherUserId", first);
        other.put("userIdList", Arrays.asList(first, second));
        ok(post("/sys/role/auth/menu/other", other));
        assertThat(ok(get("/sys/role/list/" + first)).findValuesAsText("id")).containsExactlyInAnyOrder(roleId, "2");
        assertThat(ok(get("/sys/role/list/" + second)).findValuesAsText("id")).containsExactlyInAnyOrder(roleId, "2");
        // The weight of second in gc-starter comes back as 10, the weight the test gave roleId.
        assertThat(ok(get("/sys/role/weight/" + second + "/gc-starter")).asInt()).isEqualTo(10);
    }
}
