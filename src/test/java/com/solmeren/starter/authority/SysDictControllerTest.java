/*
 * Runs one dictionary through its whole life over HTTP: creation, search, repeat checks, rename,
 * items added under its code, item listing and status change, item removal, and finally dictionary
 * deletion. Items are tied to the dictionary by dictCode, not by id. That link is why the last
 * assertion expects the item list for the code to be empty once the dictionary is deleted.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SysDictControllerTest extends AuthorityTestBase {

    @Test
    void dictionariesAndTheirItems() {
        String code = unique("AUTH_");
        Map<String, Object> dict = new HashMap<>();
        dict.put("name", code);
        dict.put("code", code);
        String dictId = ok(post("/sys/dict", dict)).asText();
        assertThat(ok(get("/sys/dict?current=1&size=10&searchKey=" + code)).get("list").findValuesAsText("id")).containsExactly(dictId);
        Map<String, Object> repeat = new HashMap<>();
        repeat.put("name", "code");
        repeat.put("value", code);
        // Without an id, any dictionary holding this code counts as a repeat.
        assertThat(ok(post("/sys/dict/repeat", repeat)).asBoolean()).isTrue();
        repeat.put("id", dictId);
        // With the dictionary's own id, its own row is left out, so the same code is not a repeat.
        assertThat(ok(post("/sys/dict/repeat", repeat)).asBoolean()).isFalse();
        dict.put("id", dictId);
        dict.put("name", code + " changed");
        ok(post("/sys/dict/update", dict));
        assertThat(ok(get("/sys/dict/" + dictId)).get("name").asText()).isEqualTo(code + " changed");

        Map<String, Object> item = new HashMap<>();
        item.put("dictCode", code);
        item.put("name", "one");
        item.put("value", "1");
        String itemId = ok(post("/sys/dict-item", item)).asText();
        // Posting the same item body again is refused with the "already used" message.
        assertThat(refused(post("/sys/dict-item", item))).contains("已被使用");
        assertThat(ok(post("/sys/dict-item/repeat", item)).asBoolean()).isTrue();
        item.put("name", "two");
        item.put("value", "2");
        ok(post("/sys/dict-item", item));
        // The total counts only the items under this dictCode: "one" and "two" give 2.
        assertThat(ok(get("/sys/dict-item?current=1&size=10&dictCode=" + code)).get("total").asInt()).isEqualTo(2);
        // The item list requires a dictCode, and omitting it is refused.
        assertThat(refused(get("/sys/dict-item?current=1&size=10"))).isEqualTo("业务字典编码不能为空");
        assertThat(ok(get("/sys/dict-item/" + code + "/item")).findValuesAsText("value")).containsExactlyInAnyOrder("1", "2");
        // A blank path segment is rejected with the same empty-code message as the paged list.
        assertThat(refused(get("/sys/dict-item/ /item"))).isEqualTo("业务字典编码不能为空");
        assertThat(ok(get("/sys/dict-item/common/" + code + "/item")).size()).isEqualTo(2);

        // A new item starts with status 0, and the status update call below turns it into 1.
        assertThat(ok(get("/sys/dict-item/" + itemId)).get("status").asInt()).isZero();
        ok(post("/sys/dict-item/status/update/" + itemId, null));
        assertThat(ok(get("/sys/dict-item/" + itemId)).get("status").asInt()).isEqualTo(1);
        item.put("id", itemId);
        item.put("name", "uno");
        ok(post("/sys/dict-item/update", item));
        assertThat(ok(get("/sys/dict-item/" + itemId)).get("name").asText()).isEqualTo("uno");
        ok(post("/sys/dict-item/delete/" + itemId, null));
        // After the delete only the value "2" item remains under the code.
        assertThat(ok(get("/sys/dict-item/" + code + "/item")).findValuesAsText("value")).containsExactly("2");

        ok(post("/sys/dict/delete/" + dictId, null));
        JsonNode gone = ok(get("/sys/dict/" + dictId));
        // The detail of a deleted dictionary comes back as absent or JSON null rather than as a
        // refusal.
        assertThat(gone == null || gone.isNull()).isTrue();
        // Deleting the dictionary also leaves no items reachable under its code.
        assertThat(ok(get("/sys/dict-item/" + code + "/item")).size()).isZero();
    }
}
