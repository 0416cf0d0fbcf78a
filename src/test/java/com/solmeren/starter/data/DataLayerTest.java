/*
 * Runs against the shared server database, so each test creates rows under a random prefix and
 * selects by it. This keeps counts independent of other data and earlier runs. addGroups and
 * addCompany insert through the services, so the service-layer fills and checks apply, and search
 * builds the SearchDTO that the page calls take.
 */
package com.solmeren.starter.data;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.authority.service.service.impl.SysUserGroupServiceImpl;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysCompanyEntity;
import com.solmeren.starter.common.entity.SysUserGroupEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.core.service.ISysCompanyService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The data layer's jobs through the user-group service: a page, the audit columns, a *WithDp
 * statement and the repeat checks; the company tree's paths; and the seed through a DAO statement.
 */
class DataLayerTest extends AbstractServerTest {

    @Resource
    private SysUserGroupServiceImpl userGroupService;

    @Resource
    private SysUserDao userDao;

    @Resource
    private ISysCompanyService companyService;

    /** Adds count groups whose name and code start with a prefix of their own. */
    private String addGroups(int count) {
        // A "t" plus eight hex characters of a random UUID keeps names unique across runs; the
        // groups end in -0, -1 and so on.
        String prefix = "t" + UUID.randomUUID().toString().substring(0, 8);
        for (int i = 0; i < count; i++) {
            SysUserGroupEntity group = new SysUserGroupEntity();
            group.setName(prefix + "-" + i);
            group.setCode(prefix + "-" + i);
            // orderNum i orders the page: the group added last has the highest value.
            group.setOrderNum(i);
            userGroupService.add(group);
        }
        return prefix;
    }

    private SearchDTO search(String searchKey, long size) {
        SearchDTO searchDTO = new SearchDTO();
        searchDTO.setSearchKey(searchKey);
        // Only the search key and the page size are set; the other fields keep their defaults.
        searchDTO.setSize(size);
        return searchDTO;
    }

    @Test
    void pageHoldsItsRowsAndTheTotalOfTheCount() {
        String prefix = addGroups(3);
        // Three groups match but the page holds two, so the total comes from the count query and
        // not from the size of the list.
        PageVO<SysUserGroupEntity> page = userGroupService.getPage(search(prefix, 2));
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getList().size());
        // highest orderNum first
        assertEquals(prefix + "-2", page.getList().get(0).getName());
    }

    @Test
    void insertAndUpdateFillTheAuditColumns() {
        String prefix = addGroups(1);
        // Read back from the database, so the assertions see what the insert fill actually stored.
        SysUserGroupEntity saved = userGroupService.getOne(Wrappers.<SysUserGroupEntity>lambdaQuery().eq(SysUserGroupEntity::getCode, prefix + "-0"));
        // no user signed in: the values of gc.starter.default-column-value
        assertEquals("0", saved.getCreateBy());
        assertNotNull(saved.getCreateDate());
        assertEquals("0", saved.getTenantId());
        assertEquals("0", saved.getOrgId());

        Date past = new Date(0);
        // Plants known old audit values, "x" and the epoch, so the next update can be seen
        // replacing them.
        userGroupService.update(Wrappers.<SysUserGroupEntity>lambdaUpdate().set(SysUserGroupEntity::getUpdateBy, "x")
                .set(SysUserGroupEntity::getUpdateDate, past).eq(SysUserGroupEntity::getId, saved.getId()));
        // A fresh entity carries only id, name and code; update_by and update_date come from the
        // fill.
        SysUserGroupEntity change = new SysUserGroupEntity();
        change.setId(saved.getId());
        change.setName(prefix + "-renamed");
        change.setCode(saved.getCode());
        userGroupService.update(change);
        SysUserGroupEntity updated = userGroupService.getById(saved.getId());
        assertEquals("0", updated.getUpdateBy());
        // Any current time is after the epoch, so this shows the date was rewritten.
        assertTrue(updated.getUpdateDate().after(past));
        assertEquals(prefix + "-renamed", updated.getName());

        // an entity loaded from the database holds its old audit values, which the update replaces
        userGroupService.update(Wrappers.<SysUserGroupEntity>lambdaUpdate().set(SysUserGroupEntity::getUpdateBy, "x")
                .set(SysUserGroupEntity::getUpdateDate, past).eq(SysUserGroupEntity::getId, saved.getId()));
        SysUserGroupEntity loaded = userGroupService.getById(saved.getId());
        loaded.setName(prefix + "-again");
        userGroupService.update(loaded);
        SysUserGroupEntity again = userGroupService.getById(saved.getId());
        assertEquals("0", again.getUpdateBy());
        assertTrue(again.getUpdateDate().after(past));
    }

    @Test
    void withDpStatementsSelectAsTheirPlainFormWithNoDataRule() {
        String prefix = addGroups(3);
        LambdaQueryWrapper<SysUserGroupEntity> wrapper = Wrappers.<SysUserGroupEntity>lambdaQuery().likeRight(SysUserGroupEntity::getCode, prefix);
        // The search key is null, so only the wrapper's likeRight on code filters: three matches,
        // a page of two.
        PageVO<SysUserGroupEntity> page = userGroupService.pageWithDp(search(null, 2), wrapper);
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getList().size());
        SysUserGroupEntity first = page.getList().get(0);
        // Fetching by id through the WithDp variant returns the same row the page listed.
        assertEquals(first.getName(), userGroupService.getByIdWithDp(first.getId()).getName());
    }

    @Test
    void repeatChecksAnswerForTakenAndFreeValues() {
        String prefix = addGroups(1);
        String code = prefix + "-0";
        // The row's id lets the id-taking checks below exclude the row itself.
        String id = userGroupService.getEntityByField(SysUserGroupEntity::getCode, code).getId();
        assertTrue(userGroupService.repeatGlobal(SysUserGroupEntity::getCode, code));
        assertFalse(userGroupService.repeatGlobal(SysUserGroupEntity::getCode, prefix + "-free"));
        // the row itself does not count
        assertTrue(userGroupService.repeatGlobal(null, "code", code));
        assertFalse(userGroupService.repeatGlobal(id, "code", code));
        // within a tenant
        assertTrue(userGroupService.repeat(null, "code", code, "0"));
        assertFalse(userGroupService.repeat(null, "code", code, "other-tenant"));
        // a name that is no field of the entity is refused, never put into the SQL
        assertThrows(GlobalException.class, () -> userGroupService.repeatGlobal(null, "code = code or 1", code));
    }

    @Test
    void aMovedCompanyTakesItsDescendantsPathsAlong() {
        String code = "t" + UUID.randomUUID().toString().substring(0, 8);
        // a and b are roots under "0", c sits under a, and d under c, giving the chains a.c.d and
        // b.
        String a = addCompany("0", code + "a");
        String b = addCompany("0", code + "b");
        String c = addCompany(a, code + "c");
        String d = addCompany(c, code + "d");

        // Moves c under b and gives it code e; d's path columns must be rebuilt as b.c.d for ids
        // and b.e.d for codes.
        SysCompanyEntity move = new SysCompanyEntity();
        move.setId(c);
        move.setParentId(b);
        move.setName(code + "c");
        move.setCode(code + "e");
        companyService.update(move);
        SysCompanyEntity moved = companyService.getById(d);
        assertEquals(b + "." + c + "." + d, moved.getIds());
        assertEquals(code + "b." + code + "e." + code + "d", moved.getCodes());
        // getChildren(b) yields both c and d, so it covers descendants, not only direct children;
        // comparing sets ignores order.
        assertEquals(new HashSet<>(List.of(c, d)), companyService.getChildren(b).stream().map(SysCompanyEntity::getId).collect(Collectors.toSet()));
        // a lost its only child, so its has_children is now NO.
        assertEquals(GlobalConst.HasChildren.NO, companyService.getById(a).getHasChildren());

        // The same entity is reused with d, a descendant of c, as parent; the update is refused
        // with the message shown.
        move.setParentId(d);
        assertEquals("不允许选择下级公司为上级公司", assertThrows(GlobalException.class, () -> companyService.update(move)).getMessage());
        // After moving c to the root, d's names have no parent segment: just c.d.
        move.setParentId("0");
        companyService.update(move);
        assertEquals(code + "c." + code + "d", companyService.getById(d).getNames());
    }

    /**
     * Returns the id that add leaves on the entity, so the caller can use it as a parent.
     */
    private String addCompany(String parentId, String name) {
        SysCompanyEntity company = new SysCompanyEntity();
        company.setParentId(parentId);
        company.setName(name);
        company.setCode(name);
        companyService.add(company);
        return company.getId();
    }

    @Test
    void seedGrantsTheAdministratorEveryPermission() {
        // Reads the permissions of user "1", the seeded administrator this test is named for.
        List<String> perms = userDao.getAllPerms("1");
        assertTrue(new HashSet<>(perms).containsAll(List.of("sys:user:add", "sys:role:auth:menu", "sys:xxljob:log:clear", "sys:user:cache:clear")));
        // The exact count is taken from the list, so duplicate permissions would count here, while
        // the containsAll above uses a set.
        assertEquals(56, perms.size());
    }
}
