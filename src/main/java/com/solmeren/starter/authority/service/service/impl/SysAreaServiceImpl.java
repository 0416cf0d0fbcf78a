/*
 * Maintains a tree of area rows in which each row stores its parentId plus four dot-joined
 * root-to-self paths: ids, names, codes and bizCodes. A parentId of "0" marks a top-level area and
 * has no row of its own. add and update build these paths from the parent's stored paths, and
 * update also rewrites every descendant by replacing the old path prefix. Descendants are found by
 * a prefix match on ids plus ".". After rows are added, moved or deleted, updateHasChildren
 * recounts the direct children of each affected parent. Deleting an area also resets companies
 * that point at it to area id "0".
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysAreaEntity;
import com.solmeren.starter.common.entity.SysCompanyEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysAreaDao;
import com.solmeren.starter.core.service.ISysAreaService;
import com.solmeren.starter.core.service.ISysCompanyService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * The bean is registered when gc.starter.component.ISysAreaService is absent or equals
 * SysAreaServiceImpl, so another implementation can replace it by setting that property.
 */
@Slf4j
@Service
@ConditionalOnProperty(
        prefix = "gc.starter.component",
        name = "ISysAreaService",
        havingValue = "SysAreaServiceImpl",
        matchIfMissing = true
)
public class SysAreaServiceImpl extends ServiceImpl<SysAreaDao, SysAreaEntity> implements ISysAreaService {

    /**
     * Used only by deleteById, to detach companies from a removed area.
     */
    @Resource
    private ISysCompanyService companyService;


    /**
     * A blank key limits the page to top-level rows. A non-blank key swaps in a fresh wrapper with
     * like conditions on four fields, so the parentId filter is dropped and matches can come from
     * any depth.
     */
    @Override
    public PageVO<SysAreaEntity> getPage(SearchDTO searchDTO) {
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        if (StringUtils.isBlank(searchDTO.getSearchKey())) {
            // 未检索时默认加载一级区域
            queryWrapper.eq(SysAreaEntity::getParentId, "0");
        } else {
            // 检索时按名称、编码、业务编码、备注模糊(like)查询
            queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(),
                    SysAreaEntity::getName,
                    SysAreaEntity::getCode,
                    SysAreaEntity::getBizCode,
                    SysAreaEntity::getRemark);
        }
        // 设置排序
        QueryWrapperUtils.wrapperSort(null, SysAreaEntity.class, queryWrapper, searchDTO, null,
                SysAreaEntity::getName,
                SysAreaEntity::getCode,
                SysAreaEntity::getBizCode,
                SysAreaEntity::getOrderNum,
                SysAreaEntity::getUpdateDate);
        return this.page(searchDTO, queryWrapper);
    }

    /**
     * Returns one level only, matched by parentId equality; passing "0" gives the top-level areas.
     */
    @Override
    public List<SysAreaEntity> getDirectChildren(String id, SearchDTO searchDTO) {
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysAreaEntity::getParentId, id);
        QueryWrapperUtils.wrapperSort(null, SysAreaEntity.class, queryWrapper, searchDTO, null,
                SysAreaEntity::getName,
                SysAreaEntity::getCode,
                SysAreaEntity::getBizCode,
                SysAreaEntity::getOrderNum,
                SysAreaEntity::getUpdateDate);
        return this.list(queryWrapper);
    }

    /**
     * Returns descendants at every depth, but not the area itself, because the prefix carries a
     * trailing "." (ids "a.b" matches "a.b.c" and "a.b.c.d" but not "a.b" or "a.bx"). A blank code
     * leaves the wrapper empty, so every area is returned.
     */
    @Override
    public List<SysAreaEntity> getChildren(String code) {
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        if (StringUtils.isBlank(code)) {
            return this.list(queryWrapper);
        }
        SysAreaEntity areaEntity = getEntityByField(SysAreaEntity::getCode, code);
        if (areaEntity == null) {
            throw new GlobalException("区域不存在");
        }
        queryWrapper.likeRight(SysAreaEntity::getIds, areaEntity.getIds() + ".");
        return this.list(queryWrapper);
    }

    @Override
    public void add(SysAreaEntity entity) {
        // Runs first because a "." inside name, code or bizCode would corrupt the dot-joined paths
        // built below. It calls contains on all three, so they must be non-null.
        checkSeparator(entity);
        // A blank parent id means a top-level area; "0" is the root marker and has no row of its
        // own. It is set before checkRepeat, whose name check compares by parent id.
        if (StringUtils.isBlank(entity.getParentId())) {
            entity.setParentId("0");
        }
        // When the entity has no id yet, the checks skip their id exclusion, so every existing row
        // counts as a possible duplicate.
        checkRepeat(entity);
        String names = entity.getName();
        String codes = entity.getCode();
        String bizCodes = entity.getBizCode();
        // A top-level area's paths are just its own values. A child prepends the parent's stored
        // paths; for example, parent names "China.Zhejiang" plus name "Hangzhou" give
        // "China.Zhejiang.Hangzhou".
        if (!entity.getParentId().equals("0")) {
            SysAreaEntity parentArea = this.getById(entity.getParentId());
            if (parentArea == null) {
                throw new GlobalException("上级区域不存在");
            }
            names = parentArea.getNames() + "." + entity.getName();
            codes = parentArea.getCodes() + "." + entity.getCode();
            bizCodes = parentArea.getBizCodes() + "." + entity.getBizCode();
        }
        entity.setNames(names);
        entity.setCodes(codes);
        entity.setBizCodes(bizCodes);
        // The ids path must end with this row's own id, so it is written in a second update after
        // save. For example, parent ids "p1.p2" and saved id "x" give "p1.p2.x".
        this.save(entity);
        LambdaUpdateWrapper<SysAreaEntity> updateWrapper = new LambdaUpdateWrapper<>();
        if (entity.getParentId().equals("0")) {
            updateWrapper.set(SysAreaEntity::getIds, entity.getId());
        } else {
            SysAreaEntity parentArea = this.getById(entity.getParentId());
            if (parentArea == null) {
                throw new GlobalException("父机构不存在");
            }
            updateWrapper.set(SysAreaEntity::getIds, parentArea.getIds() + "." + entity.getId());
        }
        updateWrapper.eq(SysAreaEntity::getId, entity.getId());
        this.update(updateWrapper);
        // Sets the parent's hasChildren flag to YES now that it has at least this child; the
        // method returns at once for "0".
        this.updateHasChildren(entity.getParentId());
    }

    @Override
    public void update(SysAreaEntity area) {
        // ids is cleared so the path sent by the caller is not written; it is rebuilt below from
        // the parent's stored path, as names, codes and bizCodes are.
        area.setIds(null);
        // Catches only the direct self-parent case. A parent deeper in the row's own subtree is
        // rejected further down, using the stored ids path.
        if (area.getParentId().equals(area.getId())) {
            throw new GlobalException("不允许选择自己为上级区域");
        }
        this.checkSeparator(area);
        this.checkRepeat(area);
        // Read before updateById so that its old paths are the prefixes searched and replaced in
        // descendants below.
        SysAreaEntity oldArea = this.getById(area.getId());
        SysAreaEntity parentArea = this.getById(area.getParentId());
        if (area.getParentId().equals("0")) {
            area.setIds(area.getId());
            area.setCodes(area.getCode());
            area.setNames(area.getName());
            area.setBizCodes(area.getBizCode());
        } else {
            if (parentArea == null) {
                throw new GlobalException("父区域不存在");
            }
            // If the new parent's ids begins with this row's old ids plus ".", the parent is one
            // of its descendants and the move would form a cycle; for example, old ids "a.b" and
            // parent ids "a.b.c" are rejected.
            if (parentArea.getIds().startsWith(oldArea.getIds() + ".")) {
                throw new GlobalException("不允许选择下级区域为上级区域");
            }
            area.setIds(parentArea.getIds() + "." + area.getId());
            area.setCodes(parentArea.getCodes() + "." + area.getCode());
            area.setNames(parentArea.getNames() + "." + area.getName());
            area.setBizCodes(parentArea.getBizCodes() + "." + area.getBizCode());
        }
        this.updateById(area);
        // The new parent and the old parent both get their flag recomputed, so moving the last
        // child away sets the old parent to NO. If the parent is unchanged, the same row is
        // recounted twice.
        this.updateHasChildren(area.getParentId());
        this.updateHasChildren(oldArea.getParentId());
        // Descendants are found through the old ids path, read before this update, so the old
        // position in the tree is what gets searched.
        List<SysAreaEntity> childList = this.list(new LambdaQueryWrapper<SysAreaEntity>().likeRight(SysAreaEntity::getIds, oldArea.getIds() + "."));
        // Each descendant's paths begin with the old prefix, so replaceFirst swaps exactly that
        // leading part. Pattern.quote and Matcher.quoteReplacement keep the "." and any "$" or "\"
        // literal.
        for (SysAreaEntity childArea : childList) {
            String newNameSeq;
            // Example: old names "A.B", moved under a parent whose names are "C" and renamed "B2";
            // a descendant "A.B.D" becomes "C.B2.D". At top level it would become "B2.D".
            if (area.getParentId().equals("0")) {
                newNameSeq = childArea.getNames().replaceFirst(Pattern.quote(oldArea.getNames() + "."), Matcher.quoteReplacement(area.getName() + "."));
            } else {
                newNameSeq = childArea.getNames().replaceFirst(Pattern.quote(oldArea.getNames() + "."), Matcher.quoteReplacement(parentArea.getNames() + "." + area.getName() + "."));
            }
            LambdaUpdateWrapper<SysAreaEntity> updateWrapper = new LambdaUpdateWrapper<>();
            updateWrapper.set(SysAreaEntity::getNames, newNameSeq);
            updateWrapper.set(SysAreaEntity::getIds, childArea.getIds().replaceFirst(Pattern.quote(oldArea.getIds() + "."), Matcher.quoteReplacement(area.getIds() + ".")));
            updateWrapper.set(SysAreaEntity::getCodes, childArea.getCodes().replaceFirst(Pattern.quote(oldArea.getCodes() + "."), Matcher.quoteReplacement(area.getCodes() + ".")));
            updateWrapper.set(SysAreaEntity::getBizCodes, childArea.getBizCodes().replaceFirst(Pattern.quote(oldArea.getBizCodes() + "."), Matcher.quoteReplacement(area.getBizCodes() + ".")));
            updateWrapper.eq(SysAreaEntity::getId, childArea.getId());
            this.update(updateWrapper);
        }
    }

    /**
     * Checks run in the order name, code, bizCode, and only the first failure is reported.
     */
    @Override
    public void checkRepeat(SysAreaEntity entity) {
        if (this.checkNameRepeat(entity)) {
            throw new GlobalException(String.format("区域名称:%s 重复", entity.getName()));
        }
        if (this.checkCodeRepeat(entity)) {
            throw new GlobalException(String.format("区域编码:%s 重复", entity.getCode()));
        }
        if (this.checkBizCodeRepeat(entity)) {
            throw new GlobalException(String.format("区域业务编码:%s 重复", entity.getBizCode()));
        }
    }

    /**
     * Names need be unique only among siblings with the same parentId, while code and bizCode are
     * checked across the whole table. The update path relies on the id exclusion so a row does not
     * clash with itself.
     */
    @Override
    public boolean checkNameRepeat(SysAreaEntity entity) {
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysAreaEntity::getName, entity.getName());
        queryWrapper.eq(SysAreaEntity::getParentId, entity.getParentId());
        if (StringUtils.isNotBlank(entity.getId())) {
            queryWrapper.ne(SysAreaEntity::getId, entity.getId());
        }
        return this.count(queryWrapper) > 0;
    }

    @Override
    public boolean checkCodeRepeat(SysAreaEntity entity) {
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysAreaEntity::getCode, entity.getCode());
        if (StringUtils.isNotBlank(entity.getId())) {
            queryWrapper.ne(SysAreaEntity::getId, entity.getId());
        }
        return this.count(queryWrapper) > 0;
    }

    @Override
    public boolean checkBizCodeRepeat(SysAreaEntity entity) {
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysAreaEntity::getBizCode, entity.getBizCode());
        if (StringUtils.isNotBlank(entity.getId())) {
            queryWrapper.ne(SysAreaEntity::getId, entity.getId());
        }
        return this.count(queryWrapper) > 0;
    }

    /**
     * Deletion is blocked by the stored hasChildren flag rather than a fresh count, so it depends
     * on that flag being kept current by updateHasChildren.
     */
    @Override
    public void deleteById(String id) {
        SysAreaEntity area = this.getById(id);
        if (area.getHasChildren() != 0) {
            throw new GlobalException("存在下级区域,不允许删除");
        }
        // The row is removed before the parent is recounted, so the deleted row is no longer
        // counted as a child.
        this.removeById(id);
        this.updateHasChildren(area.getParentId());
        // Every company whose areaId equals the deleted id is moved to "0".
        LambdaUpdateWrapper<SysCompanyEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.set(SysCompanyEntity::getAreaId, "0");
        updateWrapper.eq(SysCompanyEntity::getAreaId, id);
        companyService.update(updateWrapper);
    }

    /**
     * Blank and "0" are skipped because the root has no row to flag. Otherwise the flag is set to
     * YES if any row has this id as its parentId, else NO.
     */
    private void updateHasChildren(String id) {
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysAreaEntity::getParentId, id);
        LambdaUpdateWrapper<SysAreaEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysAreaEntity::getId, id);
        if (this.count(queryWrapper) > 0) {
            updateWrapper.set(SysAreaEntity::getHasChildren, GlobalConst.HasChildren.YES);
        } else {
            updateWrapper.set(SysAreaEntity::getHasChildren, GlobalConst.HasChildren.NO);
        }
        this.update(updateWrapper);
    }

    /**
     * 校验一下名称，编码，业务编码里面不能带有分隔符，需要提示
     *
     * @param areaEntity 校验参数
     */
    private void checkSeparator(SysAreaEntity areaEntity) {
        // 校验名称、编码、业务编码中是否带有分隔符
        String separator = ".";
        // "." is the separator in all four path columns, so a value containing it would read as
        // two levels and break the prefix matching used by getChildren, update and the cycle
        // check.
        if (areaEntity.getName().contains(separator)) {
            throw new GlobalException(MessageFormat.format("区域名称不能包含分隔符：{0}", separator));
        }
        if (areaEntity.getCode().contains(separator)) {
            throw new GlobalException(MessageFormat.format("区域编码不能包含分隔符：{0}", separator));
        }
        if (areaEntity.getBizCode().contains(separator)) {
            throw new GlobalException(MessageFormat.format("区域业务编码不能包含分隔符：{0}", separator));
        }
    }

    /**
     * Splits the key on runs of whitespace, and each token adds its own like condition on the
     * names path, all of them combined, so "Zhejiang Hang" matches "China.Zhejiang.Hangzhou".
     * Tokens may match an ancestor's name, so descendants of a matching area are returned too.
     */
    @Override
    public List<SysAreaEntity> fuzzySearch(SearchDTO searchDTO) {
        String[] nameArr = searchDTO.getSearchKey().trim().split("\\s+");
        LambdaQueryWrapper<SysAreaEntity> queryWrapper = new LambdaQueryWrapper<>();
        for (String name : nameArr) {
            queryWrapper.like(SysAreaEntity::getNames, name);
        }
        return this.list(queryWrapper);
    }

    /**
     * Recomputes the flag and all four paths for one area by walking its parentId links, without
     * reading any stored path column.
     */
    @Override
    public void initData(SysAreaEntity entity) {
        //更新是否有下级
        this.updateHasChildren(entity.getId());
        //更新ids，names，codes，bizCodes
        this.updateIdsNamesCodes(entity);
    }

    /**
     * The map starts with the area's own values and is extended by getEntityFields; only this
     * class reads these keys.
     */
    private void updateIdsNamesCodes(SysAreaEntity entity) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("ids", entity.getId());
        fields.put("names", entity.getName());
        fields.put("codes", entity.getCode());
        fields.put("biz_codes", entity.getBizCode());
        // 更新该区域
        Map<String, String> entityFields = this.getEntityFields(entity, fields);
        LambdaUpdateWrapper<SysAreaEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper
                .eq(SysAreaEntity::getId, entity.getId())
                .set(SysAreaEntity::getIds, entityFields.get("ids"))
                .set(SysAreaEntity::getNames, entityFields.get("names"))
                .set(SysAreaEntity::getCodes, entityFields.get("codes"))
                .set(SysAreaEntity::getBizCodes, entityFields.get("biz_codes"));
        this.update(updateWrapper);
    }

    /**
     * Each call prepends the parent's own id, name, code and bizCode, then recurses on that
     * parent. It stops at a row whose parentId is "0", or at a missing parent, which yields null.
     * For example, with root R (id r), child S (id s) and grandchild T (id t), the ids path goes
     * from "t" to "s.t" to "r.s.t".
     */
    private Map<String, String> getEntityFields(SysAreaEntity entity, Map<String, String> fields) {
        if (entity == null || "0".equals(entity.getParentId())) {
            return fields;
        }
        // 获取父级区域的id、name、code、bizCode，拼接到当前信息前面
        // 然后继续向上处理父级
        String ids = fields.get("ids");
        String names = fields.get("names");
        String codes = fields.get("codes");
        String bizCodes = fields.get("biz_codes");
        SysAreaEntity parent = this.getById(entity.getParentId());
        if (parent != null) {
            ids = parent.getId() + "." + ids;
            names = parent.getName() + "." + names;
            codes = parent.getCode() + "." + codes;
            bizCodes = parent.getBizCode() + "." + bizCodes;
            fields.put("ids", ids);
            fields.put("names", names);
            fields.put("codes", codes);
            fields.put("biz_codes", bizCodes);
        }
        return getEntityFields(parent, fields);
    }
}
