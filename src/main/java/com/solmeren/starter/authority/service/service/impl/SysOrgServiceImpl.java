/*
 * Keeps an organisation tree in one table, where each row stores its parentId ("0" for the root
 * level) and three dot-joined paths from the root: ids, names and codes. add, update and
 * deleteById keep those paths, the parent's hasChildren flag and two static Guava caches of child
 * ids in step. Descendants are always found by a prefix match on the ids path, so update must
 * rewrite every descendant's paths after a move or rename. Read methods return the flat tree, lazy
 * tree nodes through the mapper, paged and fuzzy searches, and cached sets of child ids. add,
 * update and deleteById each clear both caches after writing.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysUserOrgEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.org.dto.SysOrgSearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.core.dao.SysOrgDao;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysRoleMenuService;
import com.solmeren.starter.core.service.ISysRoleService;
import com.solmeren.starter.core.service.ISysUserOrgService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.core.service.ISysUserService;
import com.google.common.base.Joiner;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 机构服务实现类
 * </p>
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysOrgService", havingValue = "SysOrgServiceImpl", matchIfMissing = true)
public class SysOrgServiceImpl extends ServiceImpl<SysOrgDao, SysOrgEntity> implements ISysOrgService {

    private static final Logger log = LoggerFactory.getLogger(SysOrgServiceImpl.class);

    @Autowired
    private ISysUserOrgService userOrgService;

    @Autowired
    private ISysRoleMenuService roleMenuService;

    @Autowired
    private ISysRoleService roleService;

    @Resource
    private ISysUserRoleService userRoleService;

    /**
     * Injected as a lazy proxy, so the real user service is only resolved when deleteById first
     * calls it, not while this bean is being built.
     */
    @Resource
    @Lazy
    private ISysUserService userService;

    /**
     * 系统行政机构表列名称
     */
    private final static List<String> ORG_COLUMN_LIST = Lists.newArrayList();


    /**
     * 初始化行政机构表列名称
     */
    @PostConstruct
    public void init() {
        log.info("----------------------------------------");
        log.info("开始动态生成 行政机构表 列名称");
        // The key column comes first, then every mapped field column in entity order. The mapper
        // queries in getLazyTreeNode, getLazyTreeRoot and getByUserId receive this list, so they
        // depend on this method having run.
        TableInfo table = TableInfoHelper.getTableInfo(SysOrgEntity.class);
        ORG_COLUMN_LIST.add(table.getKeyColumn());
        for (TableFieldInfo field : table.getFieldList()) {
            ORG_COLUMN_LIST.add(field.getColumn());
        }
        log.info("行政机构表列名称: {}", Joiner.on(",").join(ORG_COLUMN_LIST));
        log.info("----------------------------------------");
    }

    /**
     * 缓存
     * 父级ID对应的直系下级机构ID列表
     */
    private final static LoadingCache<String, Set<String>> DIRECT_CHILDREN_IDS_CACHE = CacheBuilder.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build(new CacheLoader<String, Set<String>>() {
                // The loader is static and has no bean instance, so it fetches the service from
                // the Spring context. It runs getDirectChildren with an empty SearchDTO and keeps
                // only the ids. An entry lives ten minutes after loading unless add, update or
                // deleteById clears the cache sooner.
                @Override
                public Set<String> load(String parentOrgId) {
                    ISysOrgService orgService = SpringContextUtils.getBean(ISysOrgService.class);
                    List<SysOrgEntity> children = orgService.getDirectChildren(parentOrgId, new SearchDTO());
                    return children.stream().map(o -> o.getId()).collect(Collectors.toSet());
                }
            });

    /**
     * 缓存
     * 父级ID对应的下级机构ID列表 包含所有层级的下级
     */
    private final static LoadingCache<String, Set<String>> ALL_CHILDREN_IDS_CACHE = CacheBuilder.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build(new CacheLoader<String, Set<String>>() {
                // Goes through getChildrenByParentId, so the key "0" loads every organisation's
                // id, and an unknown id makes load throw GlobalException instead of returning a
                // set.
                @Override
                public Set<String> load(String parentOrgId) {
                    ISysOrgService orgService = SpringContextUtils.getBean(ISysOrgService.class);
                    List<SysOrgEntity> allChildren = orgService.getChildrenByParentId(parentOrgId);
                    return allChildren.stream().map(o -> o.getId()).collect(Collectors.toSet());
                }
            });

    /**
     * 加载组织机构树
     *
     * @return 行政机构树
     */
    @Override
    public List<SysOrgEntity> getOrgTree() {
        // There is no filter, so every row is returned as a flat list ordered by orderNum. Only
        // these four columns are read, and all other fields of the returned entities stay unset.
        // Callers build the tree from parentId.
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.select(
                SysOrgEntity::getId,
                SysOrgEntity::getName,
                SysOrgEntity::getParentId,
                SysOrgEntity::getHasChildren
        );
        queryWrapper.orderByAsc(SysOrgEntity::getOrderNum);
        return list(queryWrapper);
    }

    /**
     * 根据用户ID获取行政机构树
     *
     * @param userId
     * @param parentId
     * @return
     */
    @Override
    public List<SysOrgEntity> getLazyTreeNode(String userId, String parentId) {
        return baseMapper.getByParentId(parentId, userId, ORG_COLUMN_LIST);
    }

    @Override
    public List<SysOrgEntity> getLazyTreeRoot(String userId) {
        return baseMapper.getRootDataByUserId(userId, ORG_COLUMN_LIST);
    }


    @Override
    public List<SysOrgEntity> getByUserId(String userId) {
        return baseMapper.getByUserId(userId, ORG_COLUMN_LIST);
    }

    /**
     * 通过ID集合获取机构列表
     *
     * @param orgIdList 机构ID集合
     * @return 机构列表
     */
    @Override
    public List<SysOrgEntity> getByIdList(List<String> orgIdList) {
        // A null or empty list returns a new empty list at once, so no query is sent with an empty
        // IN clause.
        if (CollectionUtils.isEmpty(orgIdList)) {
            return Lists.newArrayList();
        }
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SysOrgEntity::getId, orgIdList);
        return list(queryWrapper);
    }

    /**
     * 增加行政机构
     */
    @Override
    public void add(SysOrgEntity orgEntity) {
        // Dots are the path separator, so a dot in a name or code is refused before anything is
        // written. A blank parent is then normalised to the root marker "0".
        checkSeparator(orgEntity);
        if (StringUtils.isBlank(orgEntity.getParentId())) {
            orgEntity.setParentId("0");
        }


        // 判断机构名称是否重复
        if (repeatName(orgEntity)) {
            throw new GlobalException(MessageFormat.format("机构名称: {0} 已存在", orgEntity.getName()));
        }


        // 拼装机构全限定名称
        String names = orgEntity.getName();
        // A root-level organisation's paths are just its own name and code. Otherwise the parent's
        // full paths are prefixed, e.g. parent names "HQ.Sales" and name "East" give
        // "HQ.Sales.East".
        String codes = orgEntity.getCode();
        if (!orgEntity.getParentId().equals("0")) {
            SysOrgEntity parentOrg = getById(orgEntity.getParentId());
            if (parentOrg == null) {
                throw new GlobalException("父机构不存在");
            }
            names = parentOrg.getNames() + "." + orgEntity.getName();
            codes = parentOrg.getCodes() + "." + orgEntity.getCode();
        }
        orgEntity.setNames(names);
        orgEntity.setCodes(codes);
        if (orgEntity.getOrderNum() == null) {
            orgEntity.setOrderNum(0);
        }
        // The ids path needs the generated id, which only exists after save. The row is therefore
        // saved first and its ids set by a second update, e.g. parent ids "1.5" and new id "9"
        // give "1.5.9".
        save(orgEntity);

        LambdaUpdateWrapper<SysOrgEntity> updateWrapper = new LambdaUpdateWrapper<>();
        if (orgEntity.getParentId().equals("0")) {
            updateWrapper.set(SysOrgEntity::getIds, orgEntity.getId());
        } else {
            SysOrgEntity parentOrg = getById(orgEntity.getParentId());
            if (parentOrg == null) {
                throw new GlobalException("父机构不存在");
            }
            updateWrapper.set(SysOrgEntity::getIds, parentOrg.getIds() + "." + orgEntity.getId());
        }
        updateWrapper.eq(SysOrgEntity::getId, orgEntity.getId());
        update(updateWrapper);

        // The parent now has at least this child, so its flag becomes true. For a root-level
        // organisation the call does nothing.
        updateHasChildren(orgEntity.getParentId());


        // 自动把本账号加入机构
        SysUserOrgEntity userOrgEntity = new SysUserOrgEntity();
        // The current user is linked to the new organisation, so a current user must exist when
        // add is called.
        userOrgEntity.setOrgId(orgEntity.getId());
        userOrgEntity.setUserId(UserUtils.getCurrentUser().getId());
        userOrgService.save(userOrgEntity);
        // 清空缓存
        DIRECT_CHILDREN_IDS_CACHE.invalidateAll();
        // Both caches are cleared entirely rather than per key, because the new id belongs in the
        // all-children set of every ancestor.
        ALL_CHILDREN_IDS_CACHE.invalidateAll();
    }

    /**
     * 修改行政机构
     *
     * @param org 机构对象
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(SysOrgEntity org) {
        checkSeparator(org);
        if (StringUtils.isBlank(org.getParentId())) {
            org.setParentId("0");
        }


        // This check blocks an organisation from being its own direct parent; one of its descendants
        // is refused below, once the rows are read.
        if (org.getParentId().equals(org.getId())) {
            throw new GlobalException("不允许选择自己为父机构");
        }
        // 是否改了名称重复
        if (repeatName(org)) {
            // repeatName leaves out this organisation's own id, so keeping the same name under the
            // same parent passes.
            throw new GlobalException(MessageFormat.format("机构名称: {0} 已存在", org.getName()));
        }


        // The old row must be read before updateById. Its old ids, names and codes paths are the
        // prefixes that get replaced in the descendants below.
        SysOrgEntity oldOrg = getById(org.getId());
        // The parent is read even for the root marker "0". In that case the result is only used in
        // the non-root branch, where it is null-checked.
        SysOrgEntity parentOrg = getById(org.getParentId());
        // 拼装机构全限定名称
        if (org.getParentId().equals("0")) {
            // Moving to the root level resets all three paths to the organisation's own id, code
            // and name.
            org.setIds(org.getId());
            org.setCodes(org.getCode());
            org.setNames(org.getName());
        } else {
            if (parentOrg == null) {
                throw new GlobalException("父机构不存在");
            }
            // The dot keeps the check exact: with old ids "1.5", a parent with ids "1.5.9" is
            // refused, while "1.50" does not match and is allowed.
            if (parentOrg.getIds().startsWith(oldOrg.getIds() + ".")) {
                throw new GlobalException("不允许选择下级机构为父机构");
            }
            // E.g. moving organisation 5 under a parent with ids "2.7" gives ids "2.7.5". The
            // codes and names paths are built the same way.
            org.setIds(parentOrg.getIds() + "." + org.getId());
            org.setCodes(parentOrg.getCodes() + "." + org.getCode());
            org.setNames(parentOrg.getNames() + "." + org.getName());
        }
        updateById(org);

        // The new parent may have gained a child and the old one may have lost its last one, so
        // both flags are recounted. When the parent did not change, both calls hit the same row.
        updateHasChildren(org.getParentId());
        updateHasChildren(oldOrg.getParentId());

        // 更新子机构的全限定名称 (found by the old ids path, which updateById has just replaced)
        List<SysOrgEntity> childList = list(new LambdaQueryWrapper<SysOrgEntity>().likeRight(SysOrgEntity::getIds, oldOrg.getIds() + "."));
        // Pattern.quote makes the dots in the old prefix literal. Matcher.quoteReplacement stops a
        // "$" or "\" in a name or code from being read as a group reference. Only the first match,
        // the leading prefix, is replaced.
        for (SysOrgEntity childOrg : childList) {
            String newNameSeq;
            if (org.getParentId().equals("0")) {
                // The whole old names path is swapped for the new name. For example, old names "A.B",
                // child "A.B.C" and new name "D" give "D.C".
                newNameSeq = childOrg.getNames().replaceFirst(Pattern.quote(oldOrg.getNames() + "."), Matcher.quoteReplacement(org.getName() + "."));
            } else {
                // 子机构的名称同时也包含了父机构的名称，所以需要替换的前面部分，需要加上新的父机构的全限定名称
                newNameSeq = childOrg.getNames().replaceFirst(Pattern.quote(oldOrg.getNames() + "."), Matcher.quoteReplacement(parentOrg.getNames() + "." + org.getName() + "."));
            }
            LambdaUpdateWrapper<SysOrgEntity> updateWrapper = new LambdaUpdateWrapper<>();
            // 重置全限定名称，编码和ids路径的前段同样换成新的
            updateWrapper.set(SysOrgEntity::getNames, newNameSeq);
            // org's paths were set above, so its new codes path replaces the old prefix. E.g. old
            // codes "A.B", new "X.B" and child "A.B.C" give "X.B.C".
            updateWrapper.set(SysOrgEntity::getCodes, childOrg.getCodes().replaceFirst(Pattern.quote(oldOrg.getCodes() + "."), Matcher.quoteReplacement(org.getCodes() + ".")));
            // E.g. moving organisation 5 from "1.5" to the root gives ids "5", and child "1.5.9"
            // becomes "5.9", so later prefix queries find it under its new parent.
            updateWrapper.set(SysOrgEntity::getIds, childOrg.getIds().replaceFirst(Pattern.quote(oldOrg.getIds() + "."), Matcher.quoteReplacement(org.getIds() + ".")));
            updateWrapper.eq(SysOrgEntity::getId, childOrg.getId());
            // Each descendant is written by its own statement inside the method's transaction, so
            // a failure rolls back the move together with all the path rewrites.
            update(updateWrapper);

        }

        // 清空缓存
        DIRECT_CHILDREN_IDS_CACHE.invalidateAll();
        ALL_CHILDREN_IDS_CACHE.invalidateAll();
    }

    /**
     * 删除行政机构
     *
     * @param id 机构ID
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteById(String id) {
        // 判断机构下是否还有子机构
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysOrgEntity::getParentId, id);
        // Only direct children are counted. This is enough, because any deeper descendant also
        // implies a direct child.
        if (count(queryWrapper) > 0) {
            throw new GlobalException("存在子机构，不允许删除");
        }
        // The row is read before it is deleted so that its parentId is still available for
        // updateHasChildren afterwards.
        SysOrgEntity orgEntity = getById(id);
        // 删除机构与用户的关联关系
        userOrgService.deleteByOrgId(id);
        // 删除机构下的角色及其关联关系 (用户-角色、角色-菜单)
        String[] orgRoleIds = roleService.getIdsByOrgId(id);
        // The role ids are fetched before roleService.deleteByOrgId removes the roles, because the
        // role-menu links can only be found by role id.
        roleMenuService.deleteByRoleIds(orgRoleIds);
        userRoleService.deleteByOrgId(id);
        roleService.deleteByOrgId(id);
        // 删除机构及机构下的用户
        userService.deleteByOrg(id);

        LambdaQueryWrapper<SysOrgEntity> queryWrapperSelf = new LambdaQueryWrapper<>();
        queryWrapperSelf.eq(SysOrgEntity::getId, id);
        // The organisation row goes last, after its user links, roles and users have been removed
        // in the same transaction.
        delete(queryWrapperSelf);


        // Recounting the parent's children may turn its flag to false once this was its last
        // child.
        updateHasChildren(orgEntity.getParentId());


        // 清空缓存
        DIRECT_CHILDREN_IDS_CACHE.invalidateAll();
        ALL_CHILDREN_IDS_CACHE.invalidateAll();
    }

    /**
     * 机构名称不能重复
     *
     * @param org 机构对象
     * @return 是否重复
     */
    @Override
    public boolean repeatName(SysOrgEntity org) {
        // Names only have to be unique among siblings, so the same name may appear under different
        // parents. The caller must already have normalised a blank parentId to "0", as add and
        // update do.
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysOrgEntity::getName, org.getName());
        if (StringUtils.isNotBlank(org.getId())) {
            // 新增的时候根本不会有ID
            queryWrapper.ne(SysOrgEntity::getId, org.getId());
        }
        queryWrapper.eq(SysOrgEntity::getParentId, org.getParentId());
        return count(queryWrapper) > 0;
    }

    /**
     * 获取某个机构的下级部门列表
     *
     * @param tenantId
     * @param parentOrgId
     * @return
     */
    @Override
    public List<SysOrgEntity> getAllChildren(String tenantId, String parentOrgId) {
        return getChildrenByParentId(parentOrgId);
    }

    /**
     * 注意: 这里的下级是指所有层级的下级
     *
     * @param parentOrgId 父级ID
     * @return 下级机构列表
     */
    @Override
    public List<SysOrgEntity> getChildrenByParentId(String parentOrgId) {
        // Every organisation descends from the root marker, so "0" returns the whole table without
        // a prefix query.
        if (parentOrgId.equals("0")) {
            return list();
        }
        SysOrgEntity parentOrg = getById(parentOrgId);
        if (parentOrg == null) {
            throw new GlobalException("父机构不存在");
        }
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.likeRight(SysOrgEntity::getIds, parentOrg.getIds() + ".");
        return list(queryWrapper);
    }


    /**
     * 获取某个机构的下级直系部门列表
     *
     * @param parentOrgId
     * @param searchDTO
     * @return
     */
    @Override
    public List<SysOrgEntity> getDirectChildren(String parentOrgId, SearchDTO searchDTO) {
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Only rows whose parentId equals the given id are matched, so "0" returns the root-level
        // organisations. The getters passed below are the columns handed to the shared sort
        // helper.
        queryWrapper.eq(SysOrgEntity::getParentId, parentOrgId);


        // 通用排序处理
        QueryWrapperUtils.wrapperSort(null, SysOrgEntity.class, queryWrapper, searchDTO, null,
                SysOrgEntity::getOrderNum,
                SysOrgEntity::getName,
                SysOrgEntity::getFullName,
                SysOrgEntity::getCode
        );
        return list(queryWrapper);
    }

    /**
     * 获取机构所有下级ID
     *
     * @param parentOrgId 机构ID
     * @return 下级ID集合
     */
    @Override
    public Set<String> getAllChildrenIds(String parentOrgId) {
        return getChildrenIdsByParentId(parentOrgId);
    }

    /**
     * Served from the all-children cache, so every caller receives the same Set object until the
     * entry expires or is cleared.
     */
    @Override
    public Set<String> getChildrenIdsByParentId(String parentOrgId) {
        // A GlobalException from the loader is unchecked, and Guava wraps it in
        // UncheckedExecutionException, so it passes this catch. Only checked loader failures end
        // in the logged empty set.
        try {
            return ALL_CHILDREN_IDS_CACHE.get(parentOrgId);
        } catch (ExecutionException e) {
            log.error(ExceptionUtils.getStackTrace(e));
            return Sets.newHashSet();
        }
    }

    /**
     * 获取机构直系下级ID
     *
     * @param parentOrgId 机构ID
     * @return 下级ID集合
     */
    @Override
    public Set<String> getDirectChildrenIds(String parentOrgId) {
        try {
            // Results may be up to ten minutes old, unless add, update or deleteById has cleared
            // the cache in the meantime.
            return DIRECT_CHILDREN_IDS_CACHE.get(parentOrgId);
        } catch (ExecutionException e) {
            log.error(ExceptionUtils.getStackTrace(e));
            return Sets.newHashSet();
        }
    }


    /**
     * 判断是否有下级部门
     *
     * @param id
     * @return
     */
    @Override
    public boolean haveChild(String id) {
        // Counts directly in the database, so unlike the cached id sets it always reflects the
        // current rows.
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysOrgEntity::getParentId, id);
        return count(queryWrapper) > 0;
    }

    /**
     * 检查是否有子级机构，并更新信息
     *
     * @param id 机构ID
     */
    private void updateHasChildren(String id) {
        // The root marker "0" is not a row, so there is no flag to update for it or for a blank
        // id.
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysOrgEntity::getParentId, id);

        LambdaUpdateWrapper<SysOrgEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysOrgEntity::getId, id);
        // The flag is derived from a fresh count rather than set to true or false by the caller,
        // so the same method serves both gaining and losing children.
        if (count(queryWrapper) > 0) {
            updateWrapper.set(SysOrgEntity::getHasChildren, true);
        } else {
            updateWrapper.set(SysOrgEntity::getHasChildren, false);
        }
        update(updateWrapper);
    }

    /**
     * 分页获取机构
     *
     * @param searchDTO
     * @return
     */
    @Override
    public PageVO<SysOrgEntity> getPage(SysOrgSearchDTO searchDTO) {
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(),
                SysOrgEntity::getName,
                SysOrgEntity::getFullName,
                SysOrgEntity::getCode,
                SysOrgEntity::getRemark
        );
        // 如果没有指定机构且没有搜索关键字，则只查询根机构
        if (StringUtils.isBlank(searchDTO.getOrgId())) {
            // This eq overload only adds its condition when the flag is true. With no orgId and no
            // search key, only root-level rows are listed. With a search key, every level is
            // searched.
            queryWrapper.eq(StringUtils.isBlank(searchDTO.getSearchKey()), SysOrgEntity::getParentId, "0");
        }
        // A given orgId narrows the page to that single organisation, combined with any keyword
        // filter.
        queryWrapper.eq(StringUtils.isNotBlank(searchDTO.getOrgId()), SysOrgEntity::getId, searchDTO.getOrgId());


        // 通用排序处理
        QueryWrapperUtils.wrapperSort(null, SysOrgEntity.class, queryWrapper, searchDTO, null,
                SysOrgEntity::getOrderNum,
                SysOrgEntity::getName,
                SysOrgEntity::getFullName,
                SysOrgEntity::getCode
        );
        return page(searchDTO, queryWrapper);
    }

    /**
     * 校验命名是否包含分隔符
     *
     * @param orgEntity 机构对象
     */
    private void checkSeparator(SysOrgEntity orgEntity) {
        // 校验机构名称
        if (orgEntity.getName().contains(".")) {
            // A dot here would add an extra level to the names or codes path and shift the prefix
            // replacement that update applies to descendants.
            throw new GlobalException(MessageFormat.format("机构名称不能包含分隔符：{0}", "."));
        }
        // 校验机构号
        if (orgEntity.getCode().contains(".")) {
            throw new GlobalException(MessageFormat.format("机构编码不能包含分隔符：{0}", "."));
        }
    }

    @Override
    public List<SysOrgEntity> fuzzySearch(SearchDTO searchDTO) {
        // The trimmed key is split on runs of whitespace. Each word adds a LIKE on the full names
        // path, and the conditions are joined with AND, so "HQ East" only matches rows whose names
        // path contains both words.
        String[] nameArr = searchDTO.getSearchKey().trim().split("\\s+");
        LambdaQueryWrapper<SysOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
        for (String name : nameArr) {
            queryWrapper.like(SysOrgEntity::getNames, name);
        }
        return list(queryWrapper);
    }

    /**
     * 同步最新名称，拼装ids   names   codes字段。
     *
     * @param orgEntity
     */
    public void initData(SysOrgEntity orgEntity) {
        // Rebuilds an existing row from the live parent chain: first its hasChildren flag from a
        // fresh count, then its three paths.
        updateHasChildren(orgEntity.getId());
        updateIdsNamesCodes(orgEntity);
    }


    private void updateIdsNamesCodes(SysOrgEntity orgEntity) {
        // The map is seeded with the organisation's own id, name and code. getOrgFields then
        // prepends the ancestors to each value.
        Map<String, String> fields = new HashMap<>();
        fields.put("ids", orgEntity.getId());
        fields.put("names", orgEntity.getName());
        fields.put("codes", orgEntity.getCode());
        Map<String, String> orgFields = getOrgFields(orgEntity, fields);
        LambdaUpdateWrapper<SysOrgEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysOrgEntity::getId, orgEntity.getId())
                .set(SysOrgEntity::getIds, orgFields.get("ids"))
                .set(SysOrgEntity::getNames, orgFields.get("names"))
                .set(SysOrgEntity::getCodes, orgFields.get("codes"));
        update(updateWrapper);
    }


    private Map<String, String> getOrgFields(SysOrgEntity orgEntity, Map<String, String> fields) {
        // Recursion stops at a root-level organisation (parentId "0") or when the previous step
        // found no parent row, so the map is returned as built so far.
        if (orgEntity == null || "0".equals(orgEntity.getParentId())) {
            return fields;
        }
        String ids = fields.get("ids");
        String names = fields.get("names");
        String codes = fields.get("codes");
        SysOrgEntity parentOrg = getById(orgEntity.getParentId());
        if (parentOrg != null) {
            // Each ancestor's own id, name and code are prepended, not its stored paths, so the
            // result does not depend on the ancestors' paths being up to date.
            ids = parentOrg.getId() + "." + ids;
            names = parentOrg.getName() + "." + names;
            codes = parentOrg.getCode() + "." + codes;
            fields.put("ids", ids);
            fields.put("names", names);
            fields.put("codes", codes);
        }
        // Recursion continues from the parent. E.g. C under B under A, with A at the root level,
        // gives "B.C", then "A.B.C", and stops at A.
        return getOrgFields(parentOrg, fields);
    }
}
