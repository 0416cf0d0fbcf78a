/*
 * Drives the area routes over HTTP as the seeded admin and reads stored rows back through
 * ISysAreaService. The first test walks a parent and child through adding, listing, trees, repeat
 * checks, update, rebuild and delete. The second moves an area that has a child and checks that
 * the dotted ids, codes and names paths follow it, and that a descendant cannot become its parent.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.entity.SysAreaEntity;
import com.solmeren.starter.core.service.ISysAreaService;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

class SysAreaControllerTest extends AuthorityTestBase {

    @Resource
    private ISysAreaService areaService;

    @Test
    void areasAreAddedFoundChangedAndDeleted() {
        // A random suffix keeps codes and names free of rows left by earlier runs on the same
        // database.
        String code = unique("auth-area-");
        // Parent 0 makes a top-level area, and the child then hangs under it.
        String rootId = ok(post("/sys/area", area("0", code, "A" + code))).asText();
        String childId = ok(post("/sys/area", area(rootId, code + "-c", "C" + code))).asText();

        // The plain list shows the top-level area but not its child.
        assertThat(ok(get("/sys/area/?current=1&size=1000")).get("list").findValuesAsText("id")).contains(rootId).doesNotContain(childId);
        JsonNode found = ok(get("/sys/area/?current=1&size=10&searchKey=C" + code)).get("list");
        assertThat(found.get(0).get("parentName").asText()).isEqualTo("A" + code);
        JsonNode tree = ok(get("/sys/area/tree/code/" + code));
        assertThat(tree.get(0).get("id").asText()).isEqualTo(rootId);
        assertThat(tree.get(0).get("children").get(0).get("id").asText()).isEqualTo(childId);
        // Id 0 answers an area with an empty name, not a refusal.
        assertThat(ok(get("/sys/area/0")).get("name").asText()).isEmpty();
        assertThat(ok(get("/sys/area/" + childId)).get("parentName").asText()).isEqualTo("A" + code);
        assertThat(ok(get("/sys/area/directChildren/" + rootId)).findValuesAsText("id")).containsExactly(childId);
        JsonNode searched = ok(get("/sys/area/searchTree?searchKey=C" + code));
        assertThat(searched.get(0).get("children").findValuesAsText("id")).containsExactly(childId);

        // There is no id, so the root's own code, bizCode and name count as taken.
        Map<String, Object> repeat = area("0", code, "");
        assertThat(ok(post("/sys/area/repeat/code", repeat)).asBoolean()).isTrue();
        assertThat(ok(post("/sys/area/repeat/bizCode", repeat)).asBoolean()).isTrue();
        repeat.put("name", "A" + code);
        assertThat(ok(post("/sys/area/repeat/name", repeat)).asBoolean()).isTrue();
        repeat.put("code", "");
        // A blank code is refused rather than checked.
        assertThat(refused(post("/sys/area/repeat/code", repeat))).isEqualTo("请输入区域编码");

        Map<String, Object> child = area(rootId, code + "-c", "D" + code);
        child.put("id", childId);
        ok(post("/sys/area/update", child));
        // names is the dotted path of names from the top, here the parent and then the child.
        assertThat(areaService.getById(childId).getNames()).isEqualTo("A" + code + ".D" + code);

        // Spoils names directly in the table, so /init must rebuild it from the tree.
        areaService.update(new LambdaUpdateWrapper<SysAreaEntity>().set(SysAreaEntity::getNames, "stale").eq(SysAreaEntity::getId, childId));
        assertThat(rest.exchange("/sys/area/init", HttpMethod.GET, SignIn.with(admin), String.class).getStatusCode().is2xxSuccessful()).isTrue();
        assertThat(areaService.getById(childId).getNames()).isEqualTo("A" + code + ".D" + code);

        ok(post("/sys/area/delete/" + childId, null));
        assertThat(ok(get("/sys/area/directChildren/" + rootId)).size()).isZero();
    }

    @Test
    void aMovedAreaTakesItsDescendantsPathsAlong() {
        String code = unique("auth-amove-");
        String a = ok(post("/sys/area", area("0", code + "a", "A" + code))).asText();
        String b = ok(post("/sys/area", area("0", code + "b", "B" + code))).asText();
        String c = ok(post("/sys/area", area(a, code + "c", "C" + code))).asText();
        String d = ok(post("/sys/area", area(c, code + "d", "D" + code))).asText();

        // a new parent and a new code
        Map<String, Object> move = area(b, code + "e", "C" + code);
        move.put("id", c);
        ok(post("/sys/area/update", move));
        SysAreaEntity moved = areaService.getById(d);
        // c now sits under b, and its child d carries the new path b.c.d.
        assertThat(moved.getIds()).isEqualTo(b + "." + c + "." + d);
        // codes follow both the new parent and c's new code e.
        assertThat(moved.getCodes()).isEqualTo(code + "b." + code + "e." + code + "d");
        assertThat(moved.getBizCodes()).isEqualTo(moved.getCodes());
        assertThat(ok(get("/sys/area/tree/code/" + code + "b")).findValuesAsText("id")).contains(c, d);
        // Deleting the former parent a leaves the moved branch in place for the checks below.
        ok(post("/sys/area/delete/" + a, null));

        move.put("parentId", d);
        // d is c's child, so making d the parent of c is refused.
        assertThat(refused(post("/sys/area/update", move))).isEqualTo("不允许选择下级区域为上级区域");
        move.put("parentId", "0");
        ok(post("/sys/area/update", move));
        // Back at the top level, d's names lose the B prefix.
        assertThat(areaService.getById(d).getNames()).isEqualTo("C" + code + ".D" + code);

        // a blank parent is the top level, where the name is taken
        SysAreaEntity twin = new SysAreaEntity();
        twin.setParentId("");
        twin.setName("B" + code);
        twin.setCode(code + "f");
        twin.setBizCode(code + "f");
        // Calling the service directly skips HTTP and still throws the duplicate-name message.
        assertThatThrownBy(() -> areaService.add(twin)).hasMessage("区域名称:B" + code + " 重复");
    }

    /**
     * bizCode always equals code here, which is why getBizCodes() is expected to equal getCodes().
     */
    private static Map<String, Object> area(String parentId, String code, String name) {
        Map<String, Object> area = new HashMap<>();
        area.put("parentId", parentId);
        area.put("code", code);
        area.put("bizCode", code);
        area.put("name", name);
        return area;
    }
}
