/*
 * Manages a tree of dictionary categories in which each row stores its parent id, a dot-joined
 * "ids" path of ancestor ids ending with its own id, and a has-children flag; top-level rows use
 * parent id "0". add and update keep these three columns consistent: they check code and
 * sibling-name uniqueness, rebuild the path from the parent's path, and recompute the flag on
 * affected parents. Descendant queries match on the path prefix, and update rewrites that prefix
 * in every descendant when a node moves. Every write evicts the whole "SysCategoryEntity" cache
 * before it runs.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysCategoryEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.category.dto.SysCategorySearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysCategoryDao;
import com.solmeren.starter.core.service.ISysCategoryService;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字典分类
 *
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysCategoryService", havingValue = "SysCategoryServiceImpl", matchIfMissing = true)
public class SysCategoryServiceImpl extends ServiceImpl<SysCategoryDao, SysCategoryEntity> implements ISysCategoryService {

    private static final Logger log = LoggerFactory.getLogger(SysCategoryServiceImpl.class);

    /**
     * With no search key only top-level rows are listed, so the page shows roots; with a key,
     * name, code and remark are matched at every depth.
     */
    @Override
    public PageVO<SysCategoryEntity> getPage(SysCategorySearchDTO searchDTO) {
        // 搜索名称
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(), SysCategoryEntity::getName, SysCategoryEntity::getCode, SysCategoryEntity::getRemark);
        // 字段排序
        QueryWrapperUtils.wrapperSort(null, SysCategoryEntity.class, queryWrapper, searchDTO, null, SysCategoryEntity::getName, SysCategoryEntity::getCode, SysCategoryEntity::getOrderNum);
        // 没有搜索关键字时只查询顶级字典
        queryWrapper.eq(StringUtils.isBlank(searchDTO.getSearchKey()), SysCategoryEntity::getParentId, "0");
        // The status filter is added only when a status is given, so a blank status lists all
        // statuses.
        queryWrapper.eq(StringUtils.isNotBlank(searchDTO.getStatus()), SysCategoryEntity::getStatus, searchDTO.getStatus());
        return this.page(searchDTO, queryWrapper);
    }

    /**
     * Runs in a transaction that rolls back on any exception, so a failure after save, such as a
     * missing parent, also undoes the insert.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @CacheEvict(value = "SysCategoryEntity", beforeInvocation = true, allEntries = true)
    public void add(SysCategoryEntity category) {
        // 检查重复
        if (repeatGlobal(SysCategoryEntity::getCode, category.getCode())) {
            // The code is checked against every row, not just siblings, so two branches cannot
            // share a code.
            throw new GlobalException(MessageFormat.format("字典编码：{0} 已存在，建议前面加上父字典的编码作为前缀", category.getCode()));
        }
        // A blank parent means top level, stored as "0". This must happen before the name check,
        // which compares by parent id, before save and before the ids path is built.
        if (StringUtils.isBlank(category.getParentId())) {
            category.setParentId("0");
        }
        if (repeatName(category)) {
            throw new GlobalException(MessageFormat.format("字典名称：{0} 已存在", category.getName()));
        }
        // Null order number and status default to 0 before saving.
        if (category.getOrderNum() == null) {
            category.setOrderNum(0);
        }
        if (category.getStatus() == null) {
            category.setStatus(0);
        }
        // The path must contain the row's own id, which exists only after save, so the path is
        // written by a second update, the wrapper overload of update rather than this class's
        // entity version.
        save(category);
        LambdaUpdateWrapper<SysCategoryEntity> updateWrapper = new LambdaUpdateWrapper<>();
        // 设置ids
        if (category.getParentId().equals("0")) {
            updateWrapper.set(SysCategoryEntity::getIds, category.getId());
        } else {
            // The parent's stored path is reused, so it must already be correct.
            SysCategoryEntity parentCategory = getById(category.getParentId());
            if (parentCategory == null) {
                throw new GlobalException("父字典不存在");
            }
            // For example, a parent with path "a.b" and a new id "c" gives "a.b.c".
            updateWrapper.set(SysCategoryEntity::getIds, parentCategory.getIds() + "." + category.getId());
        }
        updateWrapper.eq(SysCategoryEntity::getId, category.getId());
        update(updateWrapper);
        // 修改父字典has_children
        updateHasChildren(category.getParentId());
    }

    /**
     * Only leaf rows can be removed; the parent's flag is recomputed afterwards because it may now
     * have no children.
     */
    @Override
    @CacheEvict(value = "SysCategoryEntity", beforeInvocation = true, allEntries = true)
    public void deleteById(String id) {
        SysCategoryEntity category = getById(id);
        // 查询子字典数量，如果大于0则不允许删除
        LambdaQueryWrapper<SysCategoryEntity> countWrapper = new LambdaQueryWrapper<>();
        // Counts rows whose parent id equals the given id, which means direct children only.
        countWrapper.select(SysCategoryEntity::getId).in(SysCategoryEntity::getParentId, id);
        int count = count(countWrapper);
        if (count > 0) {
            throw new GlobalException("存在子字典,不允许删除");
        }
        removeById(id);
        // 修改父字典has_children
        updateHasChildren(category.getParentId());
    }

    /**
     * Returns every descendant at any depth, ordered by order number, and throws if the code
     * matches no row.
     */
    @Override
    @Cacheable(value = "SysCategoryEntity", key = "#code", unless = "#result!=null&&#result.size()!=0")
    public List<SysCategoryEntity> getChildren(String code) {
        // 查询字典
        SysCategoryEntity category = this.getEntityByField(SysCategoryEntity::getCode, code);
        if (category == null) {
            throw new GlobalException("字典不存在");
        }
        // The trailing dot keeps the node itself out and stops "a.b" from matching "a.bc": prefix
        // "a.b." matches "a.b.c" and "a.b.c.d".
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper = new LambdaQueryWrapper<>();
        // 查询子字典
        queryWrapper.likeRight(SysCategoryEntity::getIds, category.getIds() + ".");
        queryWrapper.orderByAsc(SysCategoryEntity::getOrderNum);
        return this.list(queryWrapper);
    }

    /**
     * Unlike getChildren, this returns one level only, by parent id, sorted by the same columns
     * getPage allows.
     */
    @Override
    public List<SysCategoryEntity> getDirectChildren(String parentId, SearchDTO searchDTO) {
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysCategoryEntity::getParentId, parentId);
        QueryWrapperUtils.wrapperSort(null, SysCategoryEntity.class, queryWrapper, searchDTO, null, SysCategoryEntity::getName, SysCategoryEntity::getCode, SysCategoryEntity::getOrderNum);
        return this.list(queryWrapper);
    }

    /**
     * Each entry is a path prefix ORed into the query, so callers append the dot themselves, as
     * update does; an empty list adds no condition and returns every row.
     */
    @Override
    public List<SysCategoryEntity> getChildren(List<String> idsList) {
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper = new LambdaQueryWrapper<>();
        for (String ids : idsList) {
            queryWrapper.or().likeRight(SysCategoryEntity::getIds, ids);
        }
        queryWrapper.orderByAsc(SysCategoryEntity::getOrderNum);
        return list(queryWrapper);
    }

    /**
     * 检测字典名称是否重复
     * @param category
     * @return
     */
    public boolean repeatName(SysCategoryEntity category) {
        // Names need only be unique among siblings, so the count is scoped to the same parent id.
        LambdaQueryWrapper<SysCategoryEntity> countWrapper = new LambdaQueryWrapper<>();
        countWrapper.eq(SysCategoryEntity::getName, category.getName())
                .eq(SysCategoryEntity::getParentId, category.getParentId());
        // On update the row's own id is excluded so it does not clash with itself; in add the id
        // is still blank here, so no exclusion applies.
        if (StringUtils.isNotBlank(category.getId())) {
            countWrapper.ne(SysCategoryEntity::getId, category.getId());
        }
        return count(countWrapper) > 0;
    }

    /**
     * Moving a node rebuilds its path, recomputes the flag on both the new and the old parent, and
     * rewrites the path prefix of all its descendants.
     */
    @Override
    @CacheEvict(value = "SysCategoryEntity", beforeInvocation = true, allEntries = true)
    public void update(SysCategoryEntity category) {
        // 不允许选择自己为父字典
        if (category.getParentId().equals(category.getId())) {
            throw new GlobalException("不允许选择自己为父字典");
        }
        // 检查重复
        String code = category.getCode();
        if (repeatGlobal(SysCategoryEntity::getId, category.getId(), SysCategoryEntity::getCode, code)) {
            throw new GlobalException(MessageFormat.format("字典编码：{0} 已存在，建议前面加上父字典的编码作为前缀", code));
        }
        if (repeatName(category)) {
            throw new GlobalException(MessageFormat.format("字典名称：{0} 已存在", category.getName()));
        }
        // The ids path is rebuilt from the parent's, and the descendants' paths follow it.
        SysCategoryEntity oldCategory = getById(category.getId());
        SysCategoryEntity parentCategory = getById(category.getParentId());
        if (category.getParentId().equals("0")) {
            category.setIds(category.getId());
        } else {
            if (parentCategory == null) {
                throw new GlobalException("父字典不存在");
            }
            // Rejects a parent whose path lies under this node's old path, which would form a
            // cycle: with old path "a.b", a chosen parent "a.b.d" is refused.
            if (parentCategory.getIds().startsWith(oldCategory.getIds() + ".")) {
                throw new GlobalException("不允许选择下级字典为父字典");
            }
            category.setIds(parentCategory.getIds() + "." + category.getId());
        }
        updateById(category);
        // 修改新旧父字典has_children
        updateHasChildren(category.getParentId());
        updateHasChildren(oldCategory.getParentId());
        // Descendants are found by the old prefix, which their rows still hold because only this
        // row has been updated so far.
        for (SysCategoryEntity child : getChildren(Collections.singletonList(oldCategory.getIds() + "."))) {
            // The prefix is swapped literally; quoting matters because "." is a regex wildcard.
            // Old "a.b" and new "x.b" turn child "a.b.d" into "x.b.d".
            update(new LambdaUpdateWrapper<SysCategoryEntity>().set(SysCategoryEntity::getIds, child.getIds().replaceFirst(Pattern.quote(oldCategory.getIds() + "."), Matcher.quoteReplacement(category.getIds() + "."))).eq(SysCategoryEntity::getId, child.getId()));
        }
    }

    /**
     * 更新字典下是否有子字典字段
     * @param id
     */
    private void updateHasChildren(String id) {
        // Root id "0" and blank ids are not rows, so there is no flag to set.
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysCategoryEntity::getParentId, id);
        LambdaUpdateWrapper<SysCategoryEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysCategoryEntity::getId, id);
        // The flag comes from a fresh count, so the same call works after both adding and removing
        // a child.
        if (count(queryWrapper) > 0) {
            updateWrapper.set(SysCategoryEntity::getHasChildren, GlobalConst.HasChildren.YES);
        } else {
            updateWrapper.set(SysCategoryEntity::getHasChildren, GlobalConst.HasChildren.NO);
        }
        update(updateWrapper);
    }

    /**
     * Recomputes the flag and the path of one existing row from the parent chain in the table,
     * independent of the stored paths.
     */
    @Override
    public void initCategoryData(SysCategoryEntity categoryEntity) {
        // 更新has_children字段
        updateCategoryHasChildren(categoryEntity.getId());
        // 更新ids字段
        updateCategoryIdsNamesCodes(categoryEntity);
    }

    /**
     * Same count-based logic as updateHasChildren but writes boolean values.
     */
    private void updateCategoryHasChildren(String id) {
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysCategoryEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysCategoryEntity::getParentId, id);
        LambdaUpdateWrapper<SysCategoryEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysCategoryEntity::getId, id);
        if (count(queryWrapper) > 0) {
            updateWrapper.set(SysCategoryEntity::getHasChildren, true);
        } else {
            updateWrapper.set(SysCategoryEntity::getHasChildren, false);
        }
        update(updateWrapper);
    }

    /**
     * Collects ids, names and codes paths starting from this row's own values, but only the ids
     * path is written back.
     */
    private void updateCategoryIdsNamesCodes(SysCategoryEntity categoryEntity) {
        Map<String, String> fields = new HashMap<>();
        fields.put("ids", categoryEntity.getId());
        fields.put("names", categoryEntity.getName());
        fields.put("codes", categoryEntity.getCode());
        Map<String, String> categoryFields = getCategoryFields(categoryEntity, fields);
        LambdaUpdateWrapper<SysCategoryEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysCategoryEntity::getId, categoryEntity.getId())
                .set(SysCategoryEntity::getIds, categoryFields.get("ids"));
        update(updateWrapper);
    }

    /**
     * Walks up one parent per call, prepending each parent's id, name and code. For c under b
     * under a, with a under "0", ids goes "c", then "b.c", then "a.b.c". It stops at a row whose
     * parent is "0" or when a parent is missing, since the next call then gets null.
     */
    private Map<String, String> getCategoryFields(SysCategoryEntity categoryEntity, Map<String, String> fields) {
        if (categoryEntity == null || "0".equals(categoryEntity.getParentId())) {
            return fields;
        }
        String ids = fields.get("ids");
        String names = fields.get("names");
        String codes = fields.get("codes");
        SysCategoryEntity parentEntity = getById(categoryEntity.getParentId());
        if (!ObjectUtils.isEmpty(parentEntity)) {
            ids = parentEntity.getId() + "." + ids;
            names = parentEntity.getName() + "." + names;
            codes = parentEntity.getCode() + "." + codes;
            fields.put("ids", ids);
            fields.put("names", names);
            fields.put("codes", codes);
        }
        return getCategoryFields(parentEntity, fields);
    }



}
