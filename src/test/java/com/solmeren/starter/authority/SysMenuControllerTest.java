/*
 * Exercises the menu endpoints against the seeded menus 100 (code sys) and 101 (code sys:area),
 * and calls the menu service directly for tree building and copying. The second test registers a
 * tip-provider bean at runtime and checks that the navigation list shows that provider's text and
 * later a fixed text. It also covers the path, name and parent-type refusals and the child check
 * on deletion. The third test copies a two-level tree to another tenant and checks that every
 * copied row gets a new id and a remapped parent.
 */
package com.solmeren.starter.authority;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmeren.starter.common.module.menu.vo.SysMenuVO;
import com.solmeren.starter.core.service.ISysMenuService;
import com.solmeren.starter.core.service.ISysMenuTipService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.HttpMethod;

class SysMenuControllerTest extends AuthorityTestBase {

    @Resource
    private ConfigurableApplicationContext context;
    @Resource
    private ISysMenuService menuService;

    @Test
    void menuTreesAndPickers() {
        // Without a search key the tree lists sys but not sys:area, which appears once its name is
        // searched.
        assertThat(ok(get("/sys/menu/tree?moduleCode=gc-starter")).findValuesAsText("code")).contains("sys").doesNotContain("sys:area");
        assertThat(ok(get("/sys/menu/tree?moduleCode=gc-starter&searchKey=区域")).findValuesAsText("code")).contains("sys:area");
        JsonNode modules = ok(get("/sys/menu/treeList?terminal=pc"));
        // The per-terminal tree wraps all modules under a node with id "-1".
        assertThat(modules.get(0).get("id").asText()).isEqualTo("-1");
        assertThat(modules.get(0).get("children").findValuesAsText("id")).contains("100", "101");
        JsonNode roots = ok(get("/sys/menu/treeList/gc-starter?terminal=pc"));
        assertThat(roots.get(0).get("id").asText()).isEqualTo("100");
        assertThat(roots.get(0).get("children").findValuesAsText("id")).contains("101");
        assertThat(ok(get("/sys/menu/directChildren/100")).findValuesAsText("id")).contains("101");
        assertThat(ok(get("/sys/menu/101")).get("code").asText()).isEqualTo("sys:area");

        Map<String, Object> select = new HashMap<>();
        select.put("moduleCode", "gc-starter");
        JsonNode picker = ok(post("/sys/menu/select", select));
        // The picker returns one synthetic node with id "0" that holds the module's menus.
        assertThat(picker.get("id").asText()).isEqualTo("0");
        assertThat(picker.get("children").findValuesAsText("id")).contains("100", "101");
        select.put("excludeId", "100");
        // excludeId removes menu 100 from the catalogue picker's children.
        assertThat(ok(post("/sys/menu/select/catalogue", select)).get("children").findValuesAsText("id")).doesNotContain("100");
        assertThat(rest.exchange("/sys/menu/initMenuData", HttpMethod.GET, com.solmeren.starter.SignIn.with(admin), String.class)
                .getStatusCode().is2xxSuccessful()).isTrue();
    }

    @Test
    void aMenuIsAddedShownInTheNavigationWithItsTipChangedAndDeleted() {
        // registerSingleton fails if the name is already taken, so the guard lets this test run
        // more than once in the same context.
        if (!context.getBeanFactory().containsSingleton("authTestTip")) {
            context.getBeanFactory().registerSingleton("authTestTip", (ISysMenuTipService) () -> "3 new");
        }
        String code = unique("auth-menu-");
        Map<String, Object> menu = new HashMap<>();
        menu.put("parentId", "100");
        menu.put("name", code);
        menu.put("code", code);
        menu.put("moduleCode", "gc-starter");
        menu.put("type", 1);
        menu.put("terminal", "pc");
        menu.put("path", "auth/" + code);
        menu.put("tipDisabled", false);
        // With tipFrom 2, tipScript names the bean whose text becomes the menu's tip.
        menu.put("tipFrom", 2);
        menu.put("tipScript", "authTestTip");
        // A path without a leading slash is refused before anything is stored.
        assertThat(refused(post("/sys/menu", menu))).isEqualTo("访问路径必须以/开头");
        menu.put("path", "/auth/" + code);
        String id = ok(post("/sys/menu", menu)).asText();
        // The copy keeps the first menu's name and parent, so it is refused for a duplicate name
        // even though its code and path differ.
        Map<String, Object> sibling = new HashMap<>(menu);
        sibling.put("code", code + "-b");
        sibling.put("path", "/auth/" + code + "-b");
        assertThat(refused(post("/sys/menu", sibling))).isEqualTo("菜单名称已存在");
        sibling.put("name", code + "-b");
        sibling.put("parentId", "101");
        // Menu 101 is not a folder or aggregate route, so it cannot be a parent.
        assertThat(refused(post("/sys/menu", sibling))).isEqualTo("菜单上级只能为目录或聚合路由类型");
        JsonNode nav = ok(get("/sys/menu/nav/list?moduleCode=gc-starter&terminal=pc"));
        assertThat(tipOf(nav, id)).isEqualTo("3 new");

        menu.put("id", id);
        // With tipFrom 3 the tipScript text is shown as the tip itself.
        menu.put("tipFrom", 3);
        menu.put("tipScript", "static tip");
        ok(post("/sys/menu/update", menu));
        assertThat(tipOf(ok(get("/sys/menu/nav/list?moduleCode=gc-starter&terminal=pc")), id)).isEqualTo("static tip");

        // Menu 100 still has children, so deleting it is refused.
        assertThat(refused(post("/sys/menu/delete/100", null))).isEqualTo("请先删除子级数据");
        ok(post("/sys/menu/delete/" + id, null));
        assertThat(ok(get("/sys/menu/nav/list?moduleCode=gc-starter&terminal=pc")).findValuesAsText("id")).doesNotContain(id);
    }

    @Test
    void aMenuTreeIsCopiedToAnotherTenantUnderNewIds() {
        String module = unique("auth-copy-");
        Map<String, Object> folder = new HashMap<>();
        folder.put("parentId", "0");
        folder.put("name", module);
        folder.put("moduleCode", module);
        // Type 0 makes this row a folder, which the menu below may use as its parent.
        folder.put("type", 0);
        folder.put("terminal", "pc");
        String folderId = ok(post("/sys/menu", folder)).asText();
        Map<String, Object> menu = new HashMap<>(folder);
        menu.put("parentId", folderId);
        menu.put("name", module + "-m");
        menu.put("code", module + "-m");
        menu.put("type", 1);
        menu.put("path", "/" + module);
        String menuId = ok(post("/sys/menu", menu)).asText();

        List<SysMenuVO> tree = menuService.transToTree(menuService.listByIds(Arrays.asList(folderId, menuId)));
        Map<String, String> ids = new HashMap<>();
        // copy fills the map from old id to new id as it inserts rows under the given tenant. The
        // checks below read the new rows through that map.
        menuService.copy(ids, tree, "copy-tenant");
        assertThat(ids.get(folderId)).isNotEqualTo(folderId);
        // The copied child points at the copied folder, not at the original one.
        assertThat(menuService.getById(ids.get(menuId)).getParentId()).isEqualTo(ids.get(folderId));
        assertThat(menuService.getById(ids.get(menuId)).getTenantId()).isEqualTo("copy-tenant");
    }

    /**
     * Scans the flat navigation list for the id and returns its tipContent. It returns null when
     * the id is absent, which makes the calling assertion fail.
     */
    private static String tipOf(JsonNode menus, String id) {
        for (JsonNode menu : menus) {
            if (menu.get("id").asText().equals(id)) {
                return menu.get("tipContent").asText();
            }
        }
        return null;
    }
}
