/*
 * Manages role records through MyBatis-Plus wrappers: paged and filtered lookups scoped by module
 * code, create and update guarded by per-module uniqueness checks, and deletes that cascade to
 * link tables. add and update both convert the DTO to an entity, force orgId to "-1" unless the
 * type is "3", then run checkRoleName and checkRoleCode before writing, so a duplicate throws
 * before anything is saved. deleteRoleIds removes roles and then their role-menu and user-role
 * links in one transaction. getMaxWeight and validationWeight compare role weights against the
 * value the mapper reports for the current user in a module.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.dto.SortField;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.entity.SysRoleMenuEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.org.dto.SysOrgRoleSearchDTO;
import com.solmeren.starter.common.module.role.dto.SysRoleDTO;
import com.solmeren.starter.common.module.role.vo.ModuleRoleVO;
import com.solmeren.starter.common.module.role.vo.SysRoleVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.core.dao.SysRoleDao;
import com.solmeren.starter.core.dto.TenantSearchDTO;
import com.solmeren.starter.core.service.ISysRoleMenuService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.core.service.ITableService;
import com.solmeren.starter.core.utils.MessageUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统角色管理
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysRoleService", havingValue = "SysRoleServiceImpl", matchIfMissing = true)
public class SysRoleServiceImpl extends ServiceImpl<SysRoleDao, SysRoleEntity> implements ISysRoleService {

    private static final Logger log = LoggerFactory.getLogger(SysRoleServiceImpl.class);

    /**
     * Role-menu link service, used to grant menus, read a role's menu ids and clear links when
     * roles are deleted.
     */
    @Autowired
    private ISysRoleMenuService roleMenuService;

    /**
     * Used only by deleteRoleIds to remove user-role links.
     */
    @Autowired
    private ISysUserRoleService userRoleService;

    /**
     * Supplies the role table's column list that the custom mapper queries receive.
     */
    @Resource
    private ITableService tableService;
    @Resource
    private GlobalConfig globalConfig;

    @Override
    public PageVO getPage(TenantSearchDTO searchDTO) {
        // A blank module code is rejected before any query, so results are always limited to one
        // module.
        if (StringUtils.isBlank(searchDTO.getModuleCode())) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        // The search key is matched with LIKE against id, name, code and remark; a blank key is
        // left to wrapperLike.
        LambdaQueryWrapper<SysRoleEntity> qw = QueryWrapperUtils.wrapperLike(
                new LambdaQueryWrapper<>(),
                searchDTO.getSearchKey(),
                SysRoleEntity::getId,
                SysRoleEntity::getName,
                SysRoleEntity::getCode,
                SysRoleEntity::getRemark
        );
        // The type filter is added only when a type is given; otherwise every type in the module
        // is returned.
        qw.eq(StringUtils.isNotBlank(searchDTO.getType()), SysRoleEntity::getType, searchDTO.getType());
        qw.eq(SysRoleEntity::getModuleCode, searchDTO.getModuleCode());
        // Sorting comes from the search DTO but is limited to name, code, weight and update date.
        QueryWrapperUtils.wrapperSort(null, SysRoleEntity.class, qw, searchDTO, null, SysRoleEntity::getName, SysRoleEntity::getCode, SysRoleEntity::getWeight, SysRoleEntity::getUpdateDate);
        return page(searchDTO, qw);
    }

    @Override
    public PageVO<SysRoleEntity> getMyOrgRolePage(SysOrgRoleSearchDTO searchDTO) {
        // Requires a logged-in user, since the mapper query is built around that user's id.
        String userId = UserUtils.getCurrentUserId();
        if (StringUtils.isBlank(userId)) {
            throw new GlobalException("获取当前登录用户失败");
        }
        if (StringUtils.isBlank(searchDTO.getModuleCode())) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        Page<SysRoleEntity> queryPage = new Page(searchDTO.getCurrent(), searchDTO.getSize());
        // Allowed sort fields are name, code and weight; the list goes to the custom SQL instead
        // of a wrapper.
        List<SortField> sortFieldList = QueryWrapperUtils.getSortFieldList(SysRoleEntity.class, searchDTO, null, SysRoleEntity::getName, SysRoleEntity::getCode, SysRoleEntity::getWeight);
        // Paging, filters, sort fields and the column list are all handed to getMyOrgRole, and the
        // filled page is wrapped in PageVO.
        Page<SysRoleEntity> page = baseMapper.getMyOrgRole(queryPage, userId, searchDTO.getOnlyOrgRole(), searchDTO.getOrgId(), searchDTO.getType(), searchDTO.getSearchKey(), tableService.getColumnList(SysRoleEntity.class), sortFieldList, searchDTO.getModuleCode());
        return new PageVO<>(page);
    }

    @Override
    public List<SysRoleEntity> getByType(String type) {
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Not limited by module, so roles of the given type from every module are returned.
        queryWrapper.eq(SysRoleEntity::getType, type);
        return list(queryWrapper);
    }

    @Override
    public SysRoleEntity getByCode(String code) {
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleEntity::getCode, code);
        // With false, getOne returns the first matching row instead of throwing; codes are unique
        // only per module, so a code used in several modules gives whichever row comes first.
        return getOne(queryWrapper, false);
    }

    @Override
    public List<SysRoleEntity> getByCode(Set<String> codes) {
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysRoleEntity::getCode, codes);
        return list(queryWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(SysRoleDTO role) {
        if (StringUtils.isBlank(role.getModuleCode())) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        SysRoleEntity roleEntity = BeanConvertUtils.convert(role, SysRoleEntity.class);
        // Only type "3" roles keep their orgId; every other type is stored with "-1", which keeps
        // them out of deleteByOrgId and getIdsByOrgId, as both filter on type "3".
        if (!Objects.equals(roleEntity.getType(), "3")) {
            roleEntity.setOrgId("-1");
        }
        // Checks run after orgId is set and before save, so a duplicate name or code in the same
        // module aborts the insert.
        checkRoleName(roleEntity);
        checkRoleCode(roleEntity);
        save(roleEntity);
        // Copies the generated id back onto the caller's DTO.
        role.setId(roleEntity.getId());
    }

    @Override
    public void authMenu(String roleId, List<String> menuIdList) {
        // Delegates entirely to the role-menu service; no transaction is opened here.
        roleMenuService.addOrUpdate(roleId, menuIdList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(SysRoleDTO role) {
        // Unlike add, the module code is not checked for blank here.
        SysRoleEntity roleEntity = BeanConvertUtils.convert(role, SysRoleEntity.class);
        if (!Objects.equals(roleEntity.getType(), "3")) {
            roleEntity.setOrgId("-1");
        }
        // Both checks exclude this role's own id, so keeping its current name or code passes.
        checkRoleName(roleEntity);
        checkRoleCode(roleEntity);
        // 更新角色
        updateById(roleEntity);
    }

    @Override
    public void deleteByOrgId(String orgId) {
        // Deletes only type "3" roles of the org; link tables are not touched.
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleEntity::getOrgId, orgId);
        queryWrapper.eq(SysRoleEntity::getType, "3");
        delete(queryWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteRoleIds(String[] roleIds) {
        // A null or empty array returns without any database call.
        if (ArrayUtils.isEmpty(roleIds)) {
            return;
        }
        // Roles are deleted one by one, then the links for all ids at once; a failure in either
        // link cleanup rolls back the role deletes too.
        for (String roleId : roleIds) {
            deleteById(roleId);
        }
        // 删除角色菜单关联
        roleMenuService.deleteByRoleIds(roleIds);
        // 删除用户角色关联
        userRoleService.deleteByRoleIds(roleIds);
    }

    @Override
    public String[] getIdsByOrgId(String orgId) {
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleEntity::getOrgId, orgId);
        queryWrapper.eq(SysRoleEntity::getType, "3");
        List<SysRoleEntity> list = list(queryWrapper);
        // Returns an empty array when the org has no type "3" roles, which deleteRoleIds accepts
        // as a no-op.
        return list.stream().map(SysRoleEntity::getId).toArray(String[]::new);
    }

    @Override
    public List<SysRoleEntity> getRoleList(String userId) {
        List<String> roleColumnList = tableService.getColumnList(SysRoleEntity.class);
        return baseMapper.getRoleList(userId, roleColumnList);
    }

    @Override
    public Integer getMaxWeight(String userId, String moduleCode) {
        if (StringUtils.isBlank(moduleCode)) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        Integer maxWeight = baseMapper.getMaxWeight(userId, moduleCode);
        // A null from the mapper, e.g. for a user with no roles in the module, becomes 0, so
        // callers always get a number.
        if (maxWeight == null) {
            maxWeight = 0;
        }
        return maxWeight;
    }

    @Override
    public Map<String, Integer> getAllMaxWeight(String userId) {
        if (StringUtils.isBlank(userId)) {
            throw new GlobalException("用户ID不能为空");
        }
        List<ModuleRoleVO> moduleRoleList = baseMapper.getAllMaxWeight(userId);
        // One entry per module code; if the mapper returned two rows for the same module, the
        // later one would overwrite the earlier.
        Map<String, Integer> moduleWeightMap = new HashMap<>(moduleRoleList.size());
        for (ModuleRoleVO moduleRole : moduleRoleList) {
            moduleWeightMap.put(moduleRole.getModuleCode(), moduleRole.getWeight());
        }
        return moduleWeightMap;
    }

    @Override
    public Set<String> getMenuIds(String roleId) {
        LambdaQueryWrapper<SysRoleMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Selects only the menuId column from the role's links; collecting into a set drops
        // duplicates and gives an empty set when none exist.
        queryWrapper.select(SysRoleMenuEntity::getMenuId).eq(SysRoleMenuEntity::getRoleId, roleId);
        List<SysRoleMenuEntity> list = roleMenuService.list(queryWrapper);

        return list.stream().map(SysRoleMenuEntity::getMenuId).collect(Collectors.toSet());
    }

    @Override
    public List<SysRoleEntity> validationWeight(List<String> roleIdList, String moduleCode) {
        // Null or empty input returns an empty list without querying.
        if (roleIdList == null || roleIdList.isEmpty()) {
            return Lists.newArrayList();
        }
        // A blank module code makes getMaxWeight throw; if it returns 0, every listed role passes
        // the filter.
        Integer leastWeight = this.getMaxWeight(UserUtils.getCurrentUserId(), moduleCode);
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysRoleEntity::getId, roleIdList);
        // Keeps roles whose weight is greater than or equal to the user's value: with 5 and
        // requested roles weighted 3, 5 and 8, the roles with 5 and 8 are returned.
        queryWrapper.ge(SysRoleEntity::getWeight, leastWeight);
        return list(queryWrapper);
    }

    @Override
    public void deleteByModule(String moduleCode) {
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleEntity::getModuleCode, moduleCode);
        // Removes every role of the module, without touching menu or user links.
        delete(queryWrapper);
    }

    /**
     * 校验角色名称是否重复
     */
    private void checkRoleName(SysRoleEntity entity) {
        // A blank name skips the check, so such a role is never rejected as a duplicate.
        if (StringUtils.isBlank(entity.getName())) {
            return;
        }
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Uniqueness is per module, so the same name may exist in another module.
        queryWrapper.eq(SysRoleEntity::getName, entity.getName()).eq(SysRoleEntity::getModuleCode, entity.getModuleCode());
        // On update the role's own row is excluded, otherwise it would always match itself.
        if (StringUtils.isNotBlank(entity.getId())) {
            queryWrapper.ne(SysRoleEntity::getId, entity.getId());
        }
        if (count(queryWrapper) > 0) {
            throw new GlobalException(String.format("角色名称: %s 已被占用，换一个吧", entity.getName()));
        }
    }

    /**
     * @Description 校验角色编码是否重复（不能有相同的角色拥有相同的编码）
     */
    private void checkRoleCode(SysRoleEntity entity) {
        // A blank code skips the check, so several roles may have no code.
        if (StringUtils.isBlank(entity.getCode())) {
            return;
        }
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Same rule as for names: a code must be unique within its module only, ignoring the
        // role's own row.
        queryWrapper.eq(SysRoleEntity::getCode, entity.getCode()).eq(SysRoleEntity::getModuleCode, entity.getModuleCode());
        if (StringUtils.isNotBlank(entity.getId())) {
            queryWrapper.ne(SysRoleEntity::getId, entity.getId());
        }
        if (count(queryWrapper) > 0) {
            throw new GlobalException(String.format("角色编码: %s 已被占用，换一个吧", entity.getCode()));
        }
    }

    @Override
    public List<SysRoleVO> getByCodeList(List<String> codeList) {
        // Null or empty input returns a new empty list without querying.
        if (CollectionUtils.isEmpty(codeList)) {
            return new ArrayList<>();
        }
        List<SysRoleVO> sysRoleVOS = new ArrayList<>();
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysRoleEntity::getCode, codeList);
        List<SysRoleEntity> list = list(queryWrapper);
        if (CollectionUtils.isEmpty(list)) {
            return sysRoleVOS;
        }
        // Each matching entity is converted to a SysRoleVO, in the order the query returned them.
        list.stream().forEach(role -> {
            SysRoleVO roleVO = BeanConvertUtils.convert(role, SysRoleVO.class);
            sysRoleVOS.add(roleVO);
        });
        return sysRoleVOS;
    }

    @Override
    public List<SysRoleVO> getByIdList(List<String> idList) {
        // Null or empty input returns a new empty list without querying.
        if (CollectionUtils.isEmpty(idList)) {
            return new ArrayList<>();
        }
        List<SysRoleVO> sysRoleVOS = new ArrayList<>();
        LambdaQueryWrapper<SysRoleEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysRoleEntity::getId, idList);
        List<SysRoleEntity> byIdList = list(queryWrapper);
        if (CollectionUtils.isEmpty(byIdList)) {
            return sysRoleVOS;
        }
        // Ids that match no role are simply missing from the result.
        byIdList.stream().forEach(role -> {
            SysRoleVO roleVO = BeanConvertUtils.convert(role, SysRoleVO.class);
            sysRoleVOS.add(roleVO);
        });
        return sysRoleVOS;
    }
}
