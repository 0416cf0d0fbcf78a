/*
 * Manages a module-scoped menu tree stored through MyBatis-Plus, keyed by module code and
 * terminal. add and update first run checkRepeat, which calls repeatName, then write the row, then
 * refresh the parent's hasChildren flag and, for home menus, clear the home flag on other menus of
 * the module. Navigation menus come from the user's role ids through SysMenuDao and are
 * deduplicated by id. validatePermissions checks a role's menu edit against the current user's own
 * menus. copy clones a VO tree into another tenant, inserting parents before children so new
 * parent ids can be looked up.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.Menu;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysRoleEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.menu.vo.SysMenuVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.core.dao.SysMenuDao;
import com.solmeren.starter.core.service.ISysMenuService;
import com.solmeren.starter.core.service.ISysRoleMenuService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.core.service.ITableService;
import com.solmeren.starter.core.service.ITreeService;
import com.solmeren.starter.core.utils.MessageUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * The bean is registered when gc.starter.component.ISysMenuService equals SysMenuServiceImpl or is
 * absent, because matchIfMissing is true.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysMenuService", havingValue = "SysMenuServiceImpl", matchIfMissing = true)
public class SysMenuServiceImpl extends ServiceImpl<SysMenuDao, SysMenuEntity>  implements ISysMenuService {

    private static final Logger log = LoggerFactory.getLogger(SysMenuServiceImpl.class);

    /**
     * Used to grant new menus to roles and to drop a deleted menu's role links.
     */
    @Resource
    private ISysRoleMenuService roleMenuService;
    @Resource
    private ISysRoleService roleService;
    @Resource
    private ITreeService treeService;

    @Resource
    private ISysUserRoleService userRoleService;

    /**
     * Supplies the SysMenuEntity column list that the custom mapper queries select.
     */
    @Resource
    private ITableService tableService;
    /**
     * Provides the role codes that add grants each new non-type-3 menu to.
     */
    @Resource
    private GlobalConfig globalConfig;

    @Override
    public void add(SysMenuEntity menu) {
        // The module code must be checked before anything else, because the uniqueness queries and
        // the role-code prefix both depend on it.
        if (StringUtils.isBlank(menu.getModuleCode())) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        // Through repeatName, this also sets a blank parentId to "0", so the saved row is a root.
        checkRepeat(menu);

        // The code after this relies on save filling menu's id, which updateHome and
        // roleMenuService.append both use.
        save(menu);

        // 更新上级节点是否存在子节点信息
        this.updateHasChildren(menu.getParentId());

        // Only types 0 and 1 can be home. Saving one with home true clears home on every other
        // menu in its module, so at most one such menu keeps it through this path.
        if (menu.getHome() != null && menu.getHome() && (0 == menu.getType() ||  1 == menu.getType()) ) {
            // 更新其他节点是否作为首页，和当前节点互斥
            this.updateHome(menu.getId());
        }

        // 类型为3的菜单不自动赋权
        if (3 == menu.getType()) {
            return;
        }

        // 给特定角色自动赋权
            Menu menuConfig = globalConfig.getMenu();
            // Example: module code "sys" with configured codes {"admin"} looks up the role with
            // code "sys_admin".
            Set<String> autoAppendRoleCodes = menuConfig.getAutoAppendRoleCodes();
            // 配置中的角色编码需加上模块编码前缀
            Set<String> renameModuleAutoAppendRoleCodes = Sets.newHashSet();
            for (String roleCode : autoAppendRoleCodes) {
                renameModuleAutoAppendRoleCodes.add(menu.getModuleCode() + "_" + roleCode);
            }
            // Every role whose code matches one of the prefixed codes gets a role-menu link; codes
            // with no matching role are ignored.
            List<SysRoleEntity> roleList = roleService.getByCode(renameModuleAutoAppendRoleCodes);
            for (SysRoleEntity role : roleList) {
                log.info("将菜单:{} 自动授权给角色:{} ", menu.getName(), role.getName());
                roleMenuService.append(role.getId(), menu.getId());
            }
    }

    @Override
    public void update(SysMenuEntity menu) {
        // The id is set here, so the duplicate checks exclude this row itself.
        checkRepeat(menu);
        updateById(menu);
        // Only the parent named in the incoming entity is recounted.
        this.updateHasChildren(menu.getParentId());
        if (menu.getHome() != null && menu.getHome()&& (0 == menu.getType() ||  1 == menu.getType()) ) {
            // 更新其他节点是否作为首页，和当前节点互斥
            this.updateHome(menu.getId());
        }
    }

    @Override
    public List<SysMenuEntity> getByParentId(String parentId) {
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Children come back in ascending orderNum.
        queryWrapper.eq(SysMenuEntity::getParentId, parentId)
                .orderByAsc(SysMenuEntity::getOrderNum);

        return list(queryWrapper);
    }

    @Override
    public List<SysMenuEntity> getByParentId(String parentId, SearchDTO searchDTO) {

        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysMenuEntity::getParentId, parentId);
        // 排序
        QueryWrapperUtils.wrapperSort(null, SysMenuEntity.class, queryWrapper, searchDTO, null,
                SysMenuEntity::getName, SysMenuEntity::getOrderNum);
        return list(queryWrapper);
    }

    @Override
    public List<SysMenuEntity> getMenuByType(String moduleCode, Integer... type) {
        if (StringUtils.isBlank(moduleCode)) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Any of the given type values matches through an SQL IN; the module code is required.
        queryWrapper.in(SysMenuEntity::getType, type)
                .orderByAsc(SysMenuEntity::getOrderNum);
        queryWrapper.eq(SysMenuEntity::getModuleCode, moduleCode);
        return list(queryWrapper);
    }


    @Override
    public List<SysMenuEntity> getParentSelectMenu(String moduleCode){
        if (StringUtils.isBlank(moduleCode)) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // The nested and() wraps the OR in parentheses, so the module filter applies to both
        // branches: type 0, or mergeRoute 1.
        queryWrapper.eq(SysMenuEntity::getModuleCode, moduleCode).and(andWrapper -> {
            andWrapper.in(SysMenuEntity::getType, 0).or(orWrapper -> {
               orWrapper.eq(SysMenuEntity::getMergeRoute, 1);
            });
        });
        queryWrapper.orderByAsc(SysMenuEntity::getOrderNum);
        return list(queryWrapper);
    }

    @Override
    public List<SysMenuEntity> getMenuList(String moduleCode, String terminal) {
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Each filter is added only when its value is non-blank; with both blank, every menu is
        // returned, ordered by orderNum.
        queryWrapper.eq(StringUtils.isNotBlank(moduleCode), SysMenuEntity::getModuleCode, moduleCode);
        queryWrapper.eq(StringUtils.isNotBlank(terminal), SysMenuEntity::getTerminal, terminal);
        queryWrapper.orderByAsc(SysMenuEntity::getOrderNum);
        return list(queryWrapper);
    }

    @Override
    public List<SysMenuEntity> getMenuList(SearchDTO searchDTO){
        if (StringUtils.isBlank(searchDTO.getModuleCode())) {
            throw new GlobalException(MessageUtils.get("gc.starter.module.name") + "编码不能为空");
        }
        // A search key is matched with LIKE across name, path, component, permissions and
        // ruleColumn.
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(),
                SysMenuEntity::getName, SysMenuEntity::getPath, SysMenuEntity::getComponent, SysMenuEntity::getPermissions, SysMenuEntity::getRuleColumn);
        // Without a search key only roots (parentId "0") are listed. With one, matches come from
        // any depth of the module.
        queryWrapper.eq(StringUtils.isBlank(searchDTO.getSearchKey()),SysMenuEntity::getParentId, "0");
        queryWrapper.eq(SysMenuEntity::getModuleCode,searchDTO.getModuleCode());
        queryWrapper.eq(StringUtils.isNotBlank(searchDTO.getTerminal()), SysMenuEntity::getTerminal, searchDTO.getTerminal());
        // 排序
        QueryWrapperUtils.wrapperSort(null, SysMenuEntity.class, queryWrapper, searchDTO, null,
                SysMenuEntity::getName, SysMenuEntity::getOrderNum);
        return list(queryWrapper);
    }

    @Override
    public List<SysMenuEntity> getNavMenuList(String userId, String moduleCode) {
        // 用户角色
        List<String> roleIdList = userRoleService.getRoleIdList(userId, moduleCode);
        // 菜单列表
        List<SysMenuEntity> menuList = baseMapper.getNavMenuList(roleIdList, tableService.getColumnList(SysMenuEntity.class));
        // A menu id that appears more than once in the mapper result is kept only once, at its
        // first position.
        return this.distinct(menuList);
    }

    @Override
    public List<SysMenuEntity> getNavMenuListByTerminal(String userId, String moduleCode, String terminal) {
        // 用户角色
        List<String> roleIdList = userRoleService.getRoleIdList(userId, moduleCode);
        // A user with no roles in the module gets an empty list, and the mapper is not called.
        if (CollectionUtils.isEmpty(roleIdList)) {
            return new ArrayList<>();
        }
        // 菜单列表
        List<SysMenuEntity> menuList = baseMapper.getNavMenuListByTerminal(roleIdList, tableService.getColumnList(SysMenuEntity.class), terminal);
        return this.distinct(menuList);
    }

    @Override
    public void deleteById(String menuId){
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysMenuEntity::getId, menuId);
        // The row is read before deletion so its parent is still known afterwards. The recount
        // then runs after the delete and excludes this row; child menus are not removed here.
        SysMenuEntity oldMenu = getById(menuId);
        delete(queryWrapper);

        if (oldMenu != null) {
            // 更新上级节点是否存在子节点信息
            this.updateHasChildren(oldMenu.getParentId());
        }

        // 删除角色菜单表中该菜单的数据
        roleMenuService.deleteByMenuId(menuId);
    }

    @Override
    public List<SysMenuVO> transToTree(List<SysMenuEntity> list) {
        // The roots are the same VO objects passed to treeService.transToTree, so any child
        // linking it does on voList shows up under the returned roots. Nodes whose parentId is not
        // "0" are only reachable through their parents.
        List<SysMenuVO> rootVoList = Lists.newArrayList();
        List<SysMenuVO> voList = Lists.newArrayList();
        Map<String, SysMenuVO> menuMap = Maps.newHashMap();
        for(SysMenuEntity menu : list) {
            SysMenuVO vo = BeanConvertUtils.convert(menu, SysMenuVO.class);
            if ("0".equals(menu.getParentId())) {
                // 是根节点，直接加入rootVoList中
                rootVoList.add(vo);
            }
            menuMap.put(vo.getId(), vo);
            voList.add(vo);
        }
        treeService.transToTree(voList);
        return rootVoList;
    }

    @Override
    public List<SysMenuEntity> getMenuListByUserId(String userId) {
        return baseMapper.getMenuListByUserId(userId, tableService.getColumnList(SysMenuEntity.class));
    }

    /**
     * Name uniqueness applies to every type; path and code uniqueness apply only to type 1.
     */
    private void checkRepeat(SysMenuEntity menu) {
        if (repeatName(menu)) {
            throw new GlobalException("菜单名称已存在");
        }
        if (1 == menu.getType()) {
            LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(SysMenuEntity::getPath, menu.getPath());
            // On update (id present) the row itself is excluded and the match narrows to the same
            // terminal. On add, a path used under any terminal of the module counts as a
            // duplicate.
            queryWrapper.ne(StringUtils.isNotBlank(menu.getId()), SysMenuEntity::getId, menu.getId());
            queryWrapper.eq(SysMenuEntity::getModuleCode, menu.getModuleCode());
            queryWrapper.eq(StringUtils.isNotBlank(menu.getId()), SysMenuEntity::getTerminal, menu.getTerminal());
            if (count(queryWrapper) > 0) {
                throw new GlobalException("菜单访问路径已存在");
            }

            queryWrapper = new LambdaQueryWrapper<>();
            queryWrapper.eq(SysMenuEntity::getCode, menu.getCode());
            queryWrapper.ne(StringUtils.isNotBlank(menu.getId()), SysMenuEntity::getId, menu.getId());
            queryWrapper.eq(SysMenuEntity::getModuleCode, menu.getModuleCode());
            queryWrapper.eq(StringUtils.isNotBlank(menu.getId()), SysMenuEntity::getTerminal, menu.getTerminal());
            if (count(queryWrapper) > 0) {
                throw new GlobalException("菜单编码已存在");
            }
        }
    }

    @Override
    public void validatePermissions(Set<String> oldMenuIds, Set<String> newMenuIds, String moduleCode) {
        // 当前用户拥有权限的菜单
        List<SysMenuEntity> navMenuEntityList = getNavMenuList(UserUtils.getCurrentUserId(), moduleCode);
        boolean dataRule = false;
        for (SysMenuEntity menu : navMenuEntityList) {
            if (Objects.equals(menu.getPermissions(), "sys:auth:dataRule")) {
                dataRule = true;
                break;
            }
        }
        Set<String> navMenuList = navMenuEntityList.stream().map(SysMenuEntity::getId).collect(Collectors.toSet());
        // 差集
        Set<String> unauthorizedMenuList = Sets.difference(oldMenuIds, navMenuList);
        for (String menuId : unauthorizedMenuList) {
            if(!newMenuIds.contains(menuId)) {
                SysMenuEntity menuEntity = getById(menuId);
                if (menuEntity == null) {
                    continue;
                }
                // 拥有数据权限时，类型为3的菜单不校验
                if (dataRule && menuEntity.getType() == 3) {
                    continue;
                }
                throw new GlobalException(MessageFormat.format("不允许删除当前用户不拥有的菜单：{0}",menuId));
            }
        }
        unauthorizedMenuList = Sets.difference(newMenuIds, navMenuList);
        // These are ids being added: in the new set, not held by the user, and not already in the
        // old set. Keeping an existing unowned menu is allowed.
        Set<String> unauthorizedToAdd = Sets.difference(unauthorizedMenuList, oldMenuIds);
        for (String menuId : unauthorizedToAdd) {
            SysMenuEntity menuEntity = getById(menuId);
            if (menuEntity == null) {
                continue;
            }
            // 拥有数据权限时，类型为3的菜单不校验
            if (dataRule && menuEntity.getType() == 3) {
                continue;
            }
            throw new GlobalException("不允许新增当前用户不拥有的菜单");
        }
    }

    @Override
    public void copy(Map<String, String> menuIdMap, List<SysMenuVO> menuList, String toTenantId) {
        // An empty or null level ends the recursion.
        if(menuList == null || menuList.size() == 0) {
            return;
        }
        for(SysMenuVO menu : menuList) {
            // menuIdMap maps old ids to new ids. A parent is saved before its children, so its new
            // id is present by the time they look it up. A non-root parent missing from the map
            // gives a null parentId.
            String pid = menuIdMap.get(menu.getParentId());
            if ("0".equals(menu.getParentId())) {
                pid = "0";
            }
            // The parentId is written back onto the source VO, so the caller's tree is changed as
            // well.
            menu.setParentId(pid);
            SysMenuEntity menuEntity = BeanConvertUtils.convert(menu, SysMenuEntity.class);
            // Clearing id and the audit fields lets save treat the row as a new insert in
            // toTenantId.
            menuEntity.setId(null);
            menuEntity.setTenantId(toTenantId);
            menuEntity.setCreateBy(null);
            menuEntity.setCreateDate(null);
            menuEntity.setUpdateBy(null);
            menuEntity.setUpdateDate(null);
            save(menuEntity);
            // The new id is recorded before recursing, because the children's parent lookups need
            // it.
            menuIdMap.put(menu.getId(), menuEntity.getId());
            copy(menuIdMap, menu.getChildren(), toTenantId);
        }
    }

    /**
     * 校验名称是否重复
     * @param menuEntity 菜单实体
     * @return 是否重复
     */
    @Override
    public boolean repeatName(SysMenuEntity menuEntity) {
        // A name clashes only with a menu that has the same terminal, parent and module.
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysMenuEntity::getName, menuEntity.getName());
        queryWrapper.eq(SysMenuEntity::getTerminal, menuEntity.getTerminal());
        if (StringUtils.isNotBlank(menuEntity.getId())) {
            queryWrapper.ne(SysMenuEntity::getId, menuEntity.getId());
        }
        // A blank parent is normalized to "0" on the passed entity itself, which add then saves.
        if (StringUtils.isBlank(menuEntity.getParentId())) {
            menuEntity.setParentId("0");
        }
        queryWrapper.eq(SysMenuEntity::getParentId, menuEntity.getParentId());
        queryWrapper.eq(SysMenuEntity::getModuleCode, menuEntity.getModuleCode());
        return count(queryWrapper) > 0;
    }

    /**
     * Order-preserving dedupe by id: the first occurrence wins, later ones are dropped. Null or
     * empty input gives a new empty list.
     */
    private List<SysMenuEntity> distinct(List<SysMenuEntity> menuList) {
        if (menuList == null || menuList.size() == 0) {
            return Lists.newArrayList();
        }
        List<SysMenuEntity> list = Lists.newArrayList();
        Set<String> idSet = Sets.newHashSet();
        for (SysMenuEntity menu : menuList) {
            if (idSet.contains(menu.getId())) {
                continue;
            }
            list.add(menu);
            idSet.add(menu.getId());
        }
        return list;
    }

    private void updateHome(String excludeMenuId){
        // The menu is loaded to learn its module, so home is cleared only within that module and
        // never on the excluded menu.
        SysMenuEntity menuEntity = getById(excludeMenuId);
        // 把其他首页取消
        LambdaUpdateWrapper<SysMenuEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(SysMenuEntity::getHome, false);
        updateWrapper.eq(SysMenuEntity::getHome, true);
        updateWrapper.eq(SysMenuEntity::getModuleCode, menuEntity.getModuleCode());
        updateWrapper.ne(SysMenuEntity::getId, excludeMenuId);
        update(updateWrapper);
    }


    /**
     * 更新是否存在子节点
     * @param id 节点ID
     */
    private void updateHasChildren(String id) {
        // Root ("0") and blank ids have no row to flag, so they are skipped.
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysMenuEntity::getParentId, id);
        LambdaUpdateWrapper<SysMenuEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysMenuEntity::getId, id);
        // The flag is recomputed from a live count rather than toggled, so repeated calls leave
        // the same result.
        if (count(queryWrapper) > 0) {
            updateWrapper.set(SysMenuEntity::getHasChildren, true);
        } else {
            updateWrapper.set(SysMenuEntity::getHasChildren, false);
        }
        update(updateWrapper);
    }

    /**
     * 初始化菜单信息
     * @param menuEntity 菜单实体
     */
    @Override
    public void initMenuData(SysMenuEntity menuEntity) {
        // 更新是否存在子节点信息
        updateMenuHasChildren(menuEntity.getId());
    }


    /**
     * 更新是否存在子节点
     * @param id 节点ID
     */
    private void updateMenuHasChildren(String id) {
        // Same recount as updateHasChildren, applied to the given menu itself rather than its
        // parent.
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysMenuEntity::getParentId, id);
        LambdaUpdateWrapper<SysMenuEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysMenuEntity::getId, id);
        if (count(queryWrapper) > 0) {
            updateWrapper.set(SysMenuEntity::getHasChildren, true);
        } else {
            updateWrapper.set(SysMenuEntity::getHasChildren, false);
        }
        update(updateWrapper);
    }
}
