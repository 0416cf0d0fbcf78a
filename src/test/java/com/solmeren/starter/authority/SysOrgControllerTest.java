/*
 * Tests the organisation endpoints against the seeded org 1 (code root) and its child org 2 (code
 * default), and reads stored rows back through the org and user-org services. Each org row carries
 * dot-joined ids, names and codes columns from the top down. Most tests check that adding,
 * renaming, moving and re-initialising keep these columns right for the row and for every
 * descendant. Other tests cover the trees and lookups, the menu grants, and deletion of an org
 * together with its users and user links. A separate test checks that a user whose role holds only
 * menus 109 and 10903 gets 403 on org deletion.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysUserOrgEntity;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysUserOrgService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class SysOrgControllerTest extends AuthorityTestBase {

    @Resource
    private ISysOrgService orgService;

    @Resource
    private ISysUserOrgService userOrgService;

    @Test
    void treesAndLookupsOfOrganisations() {
        JsonNode tree = ok(get("/sys/org/tree"));
        assertThat(tree.findValuesAsText("name")).contains("总部", "默认机构");
        JsonNode found = ok(get("/sys/org/tree?searchKey=默认"));
        // A search returns the match nested under its ancestors, so org 2 comes back under org 1.
        assertThat(found.get(0).get("name").asText()).isEqualTo("总部");
        assertThat(found.get(0).get("children").get(0).get("name").asText()).isEqualTo("默认机构");
        assertThat(ok(get("/sys/org/searchTree?searchKey=默认")).get(0).get("children").findValuesAsText("name")).contains("默认机构");
        // searchTree requires a search key.
        assertThat(refused(get("/sys/org/searchTree"))).isEqualTo("搜索条件不能为空");
        JsonNode children = ok(get("/sys/org/directChildren/1"));
        assertThat(children.findValuesAsText("name")).contains("默认机构");
        assertThat(children.get(0).get("parentName").asText()).isEqualTo("总部");
        assertThat(ok(get("/sys/org/pageList?current=1&size=100&orgId=2")).get("list").findValuesAsText("parentName")).containsExactly("总部");
        assertThat(ok(get("/sys/org/2")).get("parentName").asText()).isEqualTo("总部");
        // Id 0 is the top-level parent and answers with an empty name rather than a refusal.
        assertThat(ok(get("/sys/org/0")).get("name").asText()).isEmpty();
        // Org 1 has no ancestors, so its belong list holds only its own id.
        assertThat(ok(get("/sys/org/list/belong/1")).toString()).isEqualTo("[\"1\"]");
        assertThat(ok(post("/sys/org/list/byId", Arrays.asList("1", "2"))).findValuesAsText("code")).containsExactlyInAnyOrder("root", "default");

        // The myOrg views are scoped to the caller, and admin's scope reaches org 1.
        assertThat(ok(get("/sys/org/myOrg/tree")).findValuesAsText("name")).contains("总部");
        assertThat(ok(get("/sys/org/myOrg/tree?searchKey=总")).findValuesAsText("name")).contains("总部");
        assertThat(ok(get("/sys/org/myOrg/root")).findValuesAsText("id")).contains("1");
        assertThat(ok(get("/sys/org/myOrg/directChildren/1")).findValuesAsText("id")).contains("2");
    }

    @Test
    void anOrganisationIsAddedChangedGivenMenusAndDeletedWithItsLinks() {
        String name = unique("auth-org-");
        Map<String, Object> org = org(name);
        String id = ok(post("/sys/org", org)).asText();
        SysOrgEntity added = orgService.getById(id);
        // A new row's ids column is its parent's ids followed by its own id.
        assertThat(added.getIds()).isEqualTo(orgService.getById("2").getIds() + "." + id);
        assertThat(added.getNames()).isEqualTo("总部.默认机构." + name);
        // Posting the same body again is refused as already existing.
        assertThat(refused(post("/sys/org", org))).contains("已存在");

        Map<String, Object> repeat = new HashMap<>();
        repeat.put("name", "code");
        repeat.put("value", name);
        assertThat(ok(post("/sys/org/repeat", repeat)).asBoolean()).isTrue();
        assertThat(ok(post("/sys/org/repeat/name", org)).asBoolean()).isTrue();

        org.put("id", id);
        org.put("name", name + "x");
        ok(post("/sys/org/update", org));
        // Renaming rewrites the row's names column to end with the new name.
        assertThat(orgService.getById(id).getNames()).isEqualTo("总部.默认机构." + name + "x");
        org.put("parentId", id);
        // Pointing an org at itself as parent is refused.
        assertThat(refused(post("/sys/org/update", org))).isEqualTo("不允许选择自己为父机构");

        Map<String, Object> menus = new HashMap<>();
        menus.put("orgId", id);
        menus.put("menuIdList", Arrays.asList("100", "101"));
        ok(post("/sys/org/menu", menus));
        assertThat(ok(get("/sys/org/menu/" + id)).toString()).contains("\"100\"", "\"101\"");
        JsonNode menuTree = ok(get("/sys/org/menu/tree/" + id));
        // The org's menu tree nests 101 under 100, following their parent link.
        assertThat(menuTree.get(0).get("id").asText()).isEqualTo("100");
        assertThat(menuTree.get(0).get("children").get(0).get("id").asText()).isEqualTo("101");

        String userId = addUser(unique("auth-orguser-"));
        Map<String, Object> move = new HashMap<>();
        move.put("id", userId);
        move.put("username", userService.getById(userId).getUsername());
        move.put("orgId", id);
        move.put("weight", 1);
        // The user update moves the user into the new org before that org is deleted.
        ok(post("/sys/user/update", move));
        ok(post("/sys/org/delete/" + id, null));
        assertThat(orgService.getById(id)).isNull();
        // Deleting the org also deletes the users inside it, not only their links.
        assertThat(userService.getById(userId)).isNull();
        assertThat(userOrgService.count(new LambdaQueryWrapper<SysUserOrgEntity>().eq(SysUserOrgEntity::getOrgId, id))).isZero();
    }

    @Test
    void theUserDeletePermissionDeletesNoOrganisation() {
        String name = unique("auth-keep-");
        String id = ok(post("/sys/org", org(name))).asText();
        String roleId = ok(post("/sys/role", role(name, 5))).asText();
        Map<String, Object> menus = new HashMap<>();
        menus.put("id", roleId);
        // The role is granted only menus 109 and 10903, and org deletion is not among them.
        menus.put("menuIdList", Arrays.asList("109", "10903"));
        ok(post("/sys/role/auth/menu", menus));
        String userId = addUser(unique("auth-userdel-"));
        Map<String, Object> users = new HashMap<>();
        users.put("moduleCode", "gc-starter");
        users.put("roleId", roleId);
        users.put("userIdList", Collections.singletonList(userId));
        ok(post("/sys/role/user/auth", users));

        JsonNode answer = call(HttpMethod.POST, "/sys/org/delete/" + id, SignIn.token(userId), null);
        // The body is attached to the assertion so a failure shows what came back.
        assertThat(answer.path("code").asInt()).as(answer.toString()).isEqualTo(403);
        // The refused call must leave the org in place.
        assertThat(orgService.getById(id)).isNotNull();
    }

    @Test
    void aMovedOrganisationTakesItsDescendantsPathsAlong() {
        String name = unique("auth-orgmove-");
        String a = addOrg("2", name + "a");
        String b = addOrg("2", name + "b");
        String c = addOrg(a, name + "c");
        String d = addOrg(c, name + "d");

        Map<String, Object> move = new HashMap<>();
        move.put("id", c);
        move.put("parentId", b);
        move.put("name", name + "c");
        // The same update both moves c under b and changes its code to name+"e".
        move.put("code", name + "e");
        ok(post("/sys/org/update", move));
        SysOrgEntity moved = orgService.getById(d);
        assertThat(moved.getIds()).isEqualTo(orgService.getById(b).getIds() + "." + c + "." + d);
        // The new code of c appears inside d's codes path, so the code change reaches descendants
        // too.
        assertThat(moved.getCodes()).isEqualTo("root.default." + name + "b." + name + "e." + name + "d");
        // getChildrenByParentId returns every descendant of b, not only its direct children.
        assertThat(orgService.getChildrenByParentId(b)).extracting(SysOrgEntity::getId).containsExactlyInAnyOrder(c, d);
        // a lost its only child, so its hasChildren flag is cleared.
        assertThat(orgService.getById(a).getHasChildren()).isFalse();

        move.put("parentId", d);
        // d is below c, so using it as c's parent is refused.
        assertThat(refused(post("/sys/org/update", move))).isEqualTo("不允许选择下级机构为父机构");
        move.put("parentId", "0");
        ok(post("/sys/org/update", move));
        // Under parent "0" the paths restart at c itself, without org 1 and org 2 in front.
        assertThat(orgService.getById(d).getNames()).isEqualTo(name + "c." + name + "d");
    }

    /**
     * Adds an org under the given parent, using the name as the code, and returns the new id.
     */
    private String addOrg(String parentId, String name) {
        Map<String, Object> org = new HashMap<>();
        org.put("parentId", parentId);
        org.put("name", name);
        org.put("code", name);
        return ok(post("/sys/org", org)).asText();
    }

    @Test
    void initRebuildsThePathColumns() {
        // The names column of org 2 is overwritten directly in the database so that the init call
        // has something to rebuild.
        orgService.update(new LambdaUpdateWrapper<SysOrgEntity>().set(SysOrgEntity::getNames, "stale").eq(SysOrgEntity::getId, "2"));
        assertThat(rest.exchange("/sys/org/init", HttpMethod.GET, com.solmeren.starter.SignIn.with(admin), String.class).getStatusCode().is2xxSuccessful()).isTrue();
        // init rebuilds the path from the parent chain, so the names column of org 2 holds its
        // ancestors' names again.
        assertThat(orgService.getById("2").getNames()).isEqualTo("总部.默认机构");
    }

    /**
     * Request body for a new org under org 2, with the name used as the code.
     */
    private static Map<String, Object> org(String name) {
        Map<String, Object> org = new HashMap<>();
        org.put("parentId", "2");
        org.put("name", name);
        org.put("code", name);
        return org;
    }
}
