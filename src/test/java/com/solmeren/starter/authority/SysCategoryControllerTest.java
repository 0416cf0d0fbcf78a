/*
 * Drives the category endpoints over HTTP and checks the stored rows through the category service.
 * The first test walks one root and one child through creation, duplicate refusal, listings,
 * trees, repeat checks, rename and deletion. The second test deletes a parent behind the
 * controller's back and checks that the orphan still shows up. The third test moves a subtree and
 * checks the path column, the old parent's flag and the refusal of a descendant as the new parent.
 * Each test builds its codes with unique(...), so repeated runs against the same database do not
 * collide on the duplicate-code rule.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.core.service.ISysCategoryService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class SysCategoryControllerTest extends AuthorityTestBase {

    @Resource
    private ISysCategoryService categoryService;

    @Test
    void categoriesAreAddedFoundChangedAndDeleted() {
        String code = unique("auth-cat-");
        // Parent "0" makes the category a root, and the returned data is the new id.
        String rootId = ok(post("/sys/category", category("0", code))).asText();
        // path(...) is used rather than get(...) so that a root with no "children" field yields an
        // empty id list instead of a null pointer.
        assertThat(ok(get("/sys/category/children/tree/" + code)).path("children").findValuesAsText("id")).isEmpty();
        String childId = ok(post("/sys/category", category(rootId, code + "-c"))).asText();
        // A second root with the same code is refused, and the message carries the "already
        // exists" wording.
        assertThat(refused(post("/sys/category", category("0", code)))).contains("已存在");

        JsonNode roots = ok(get("/sys/category?current=1&size=10&searchKey=" + code)).get("list");
        assertThat(roots.findValuesAsText("id")).contains(rootId);
        JsonNode flat = ok(get("/sys/category/pageList?current=1&size=10&searchKey=" + code + "-c")).get("list");
        // category(...) sets the name equal to the code, so the child's parentName must equal the
        // root code.
        assertThat(flat.get(0).get("parentName").asText()).isEqualTo(code);
        assertThat(ok(get("/sys/category/" + rootId)).get("code").asText()).isEqualTo(code);
        JsonNode children = ok(get("/sys/category/directChildren/" + rootId));
        assertThat(children.findValuesAsText("id")).containsExactly(childId);
        assertThat(children.get(0).get("hasChildren").asBoolean()).isFalse();
        assertThat(ok(get("/sys/category/tree")).findValuesAsText("id")).contains(rootId, childId);
        // The tree for a code leaves out the category that owns that code, so only its descendants
        // may appear.
        assertThat(ok(get("/sys/category/tree/" + code)).findValuesAsText("id")).doesNotContain(rootId);

        // A null token makes this call anonymous. The anonymous call and the admin call below both
        // return the root node with the child beneath it.
        JsonNode anonymous = ok(call(HttpMethod.GET, "/sys/category/children/tree/" + code, null, null));
        assertThat(anonymous.get("children").findValuesAsText("id")).containsExactly(childId);
        assertThat(ok(call(HttpMethod.GET, "/sys/category/children/tree/" + code, admin, null)).get("id").asText()).isEqualTo(rootId);

        Map<String, Object> repeat = new HashMap<>();
        repeat.put("name", "code");
        repeat.put("value", code);
        assertThat(ok(post("/sys/category/repeat/code", repeat)).asBoolean()).isTrue();
        // The body from category(...) carries a name already used at root level, so the name check
        // reports a repeat.
        assertThat(ok(post("/sys/category/repeat/name", category("0", code))).asBoolean()).isTrue();

        // The update body keeps the child's code and parent and changes only its name.
        Map<String, Object> child = category(rootId, code + "-c");
        child.put("id", childId);
        child.put("name", code + "-d");
        ok(post("/sys/category/update", child));
        assertThat(ok(get("/sys/category/" + childId)).get("name").asText()).isEqualTo(code + "-d");
        // Only the status code matters here, so the raw template is used instead of ok(...).
        assertThat(rest.exchange("/sys/category/initCategoryData", HttpMethod.GET, SignIn.with(admin), String.class)
                .getStatusCode().is2xxSuccessful()).isTrue();

        // The root still has a child, so deleting it alone is refused.
        assertThat(refused(post("/sys/category/delete/" + rootId, null))).isEqualTo("存在子字典,不允许删除");
        // Two ids joined by "-" delete the child and the root in one call. The child goes first in
        // the path, and the root is then gone.
        ok(post("/sys/category/delete/" + childId + "-" + rootId, null));
        assertThat(refused(get("/sys/category/" + rootId))).isEqualTo("字典不存在");
    }

    @Test
    void rowsWhoseParentIsGoneAreListed() {
        String code = unique("auth-orphan-");
        String rootId = ok(post("/sys/category", category("0", code))).asText();
        String childId = ok(post("/sys/category", category(rootId, code + "-c"))).asText();
        // Removing through the service skips the controller's child check and leaves the child
        // pointing at a missing parent.
        categoryService.removeById(rootId);
        assertThat(ok(get("/sys/category/pageList?current=1&size=10&searchKey=" + code + "-c")).get("list").findValuesAsText("id")).containsExactly(childId);
        assertThat(ok(get("/sys/category/directChildren/" + rootId)).findValuesAsText("id")).containsExactly(childId);
    }

    @Test
    void aMovedCategoryTakesItsDescendantsAlong() {
        String code = unique("auth-catmove-");
        String a = ok(post("/sys/category", category("0", code + "a"))).asText();
        String b = ok(post("/sys/category", category("0", code + "b"))).asText();
        String c = ok(post("/sys/category", category(a, code + "c"))).asText();
        String d = ok(post("/sys/category", category(c, code + "d"))).asText();

        // The body reuses c's code and points its parent at b, so this update is a move and not a
        // rename.
        Map<String, Object> move = category(b, code + "c");
        move.put("id", c);
        ok(post("/sys/category/update", move));
        // d follows c under b, so the tree under b's code holds both ids.
        assertThat(ok(get("/sys/category/children/tree/" + code + "b")).path("children").findValuesAsText("id")).containsExactlyInAnyOrder(c, d);
        // The ids column is the dot-joined id chain from the root down to the row, here b.c.d
        // after the move.
        assertThat(categoryService.getById(d).getIds()).isEqualTo(b + "." + c + "." + d);
        // a lost its only child, so its flag must be cleared.
        assertThat(categoryService.getById(a).getHasChildren()).isEqualTo(GlobalConst.HasChildren.NO);

        // d sits below c, so choosing it as c's parent would form a cycle and is refused.
        move.put("parentId", d);
        assertThat(refused(post("/sys/category/update", move))).isEqualTo("不允许选择下级字典为父字典");
    }

    /**
     * Builds the minimal request body. The name is set equal to the code, so name checks and code
     * checks share the same uniqueness.
     */
    private static Map<String, Object> category(String parentId, String code) {
        Map<String, Object> category = new HashMap<>();
        category.put("parentId", parentId);
        category.put("code", code);
        category.put("name", code);
        return category;
    }
}
