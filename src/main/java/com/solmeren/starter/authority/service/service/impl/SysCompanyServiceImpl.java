/*
 * Maintains a company tree in which each row stores its parent id and three dot-joined paths from
 * the top: ids, names and codes. Every write keeps those paths and the parent's hasChildren flag
 * in step. add saves first to get an id and then writes ids; update rewrites the moved company and
 * then every descendant found under its old ids prefix; delete refuses a company with children and
 * detaches its users. Reads find a subtree by a prefix match on ids, and a parent id of "0" marks
 * a top-level company.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysCompanyEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysCompanyDao;
import com.solmeren.starter.core.service.ISysCompanyService;
import com.solmeren.starter.core.service.ISysUserService;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Resource;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Registered when gc.starter.component.ISysCompanyService is SysCompanyServiceImpl or is not set
 * at all.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysCompanyService", havingValue = "SysCompanyServiceImpl", matchIfMissing = true)
public class SysCompanyServiceImpl extends ServiceImpl<SysCompanyDao, SysCompanyEntity> implements ISysCompanyService {
    private static final Logger log = LoggerFactory.getLogger(SysCompanyServiceImpl.class);

    /**
     * Used only by deleteById, to move the users of a removed company to company id "0".
     */
    @Resource
    private ISysUserService sysUserService;

    @Override
    public PageVO<SysCompanyEntity> getPage(SearchDTO searchDTO) {
        // The search key is applied to name, full name, code and remark.
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(), SysCompanyEntity::getName, SysCompanyEntity::getFullName, SysCompanyEntity::getCode, SysCompanyEntity::getRemark);
        // 没有搜索，则只查询第一层
        queryWrapper.eq(StringUtils.isBlank(searchDTO.getSearchKey()), SysCompanyEntity::getParentId, "0");
        // Sorting is limited to name, full name, code, order number and update date, as requested
        // in searchDTO.
        QueryWrapperUtils.wrapperSort(null, SysCompanyEntity.class, queryWrapper, searchDTO, null, SysCompanyEntity::getName, SysCompanyEntity::getFullName, SysCompanyEntity::getCode, SysCompanyEntity::getOrderNum, SysCompanyEntity::getUpdateDate);
        // With no search key, only top-level rows are paged and children are fetched separately;
        // with a key, matches from any depth come back as one flat list.
        return page(searchDTO, queryWrapper);
    }

    @Override
    public List<SysCompanyEntity> getTree(String code) {
        // The company is looked up by its code, not its id.
        SysCompanyEntity company = getEntityByField(SysCompanyEntity::getCode, code);
        if (company == null) {
            throw new GlobalException("公司不存在");
        }
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        // 所有下级
        queryWrapper.likeRight(SysCompanyEntity::getIds, company.getIds() + ".");
        // The trailing dot keeps a company whose id merely starts with the same characters out of
        // the result, so ids "12" does not pull in "123.5". The company itself is not returned,
        // only its descendants at every depth.
        return list(queryWrapper);
    }

    @Override
    public List<SysCompanyEntity> getDirectChildren(String id, SearchDTO searchDTO) {
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Only one level is returned here, unlike getTree and getChildren, which return the whole
        // subtree.
        queryWrapper.eq(SysCompanyEntity::getParentId, id);
        QueryWrapperUtils.wrapperSort(null,SysCompanyEntity.class, queryWrapper, searchDTO, null, SysCompanyEntity::getName, SysCompanyEntity::getFullName, SysCompanyEntity::getCode, SysCompanyEntity::getOrderNum, SysCompanyEntity::getUpdateDate);
        return list(queryWrapper);
    }

    // 获取子级公司
    @Override
    public List<SysCompanyEntity> getChildren(String parentId) {
        // The virtual root "0" has every company below it, so all rows are returned unfiltered.
        if (parentId.equals("0")) {
            return list();
        }
        SysCompanyEntity parentCompany = getById(parentId);
        if (parentCompany == null) {
            throw new GlobalException("父公司不存在");
        }
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        // This is the same prefix match as getTree, keyed by id instead of code.
        queryWrapper.likeRight(SysCompanyEntity::getIds, parentCompany.getIds() + ".");
        return list(queryWrapper);
    }


    @Override
    public void add(SysCompanyEntity company) {
        // 由于names、code作为id分隔符，所以不能包含分隔符
        checkSeparator(company);

        // 不能重名，编码不能重复
        checkRepeat(company);

        // A blank parent is stored as "0", so the path logic below and updateHasChildren treat the
        // company as top-level.
        if (StringUtils.isBlank(company.getParentId())) {
            company.setParentId("0");
        }
        // 计算两级冗余字段
        String names = company.getName();
        String codes = company.getCode();
        if (!company.getParentId().equals("0")) {
            SysCompanyEntity parentCompany = getById(company.getParentId());
            if (parentCompany == null) {
                throw new GlobalException("上级公司不存在");
            }
            // Example: parent names "Group.East" and name "Shanghai" give "Group.East.Shanghai";
            // codes are built the same way.
            names = parentCompany.getNames() + "." + company.getName();
            codes = parentCompany.getCodes() + "." + company.getCode();
        }
        company.setNames(names);
        company.setCodes(codes);
        // 先保存，为了获取id
        save(company);
        // 设置ids
        LambdaUpdateWrapper<SysCompanyEntity> updateWrapper = new LambdaUpdateWrapper<>();
        // ids needs the generated id, so it can only be written by this second update after save;
        // for example, parent ids "1.7" and new id "9" give "1.7.9".
        if (company.getParentId().equals("0")) {
            updateWrapper.set(SysCompanyEntity::getIds, company.getId());
        } else {
            SysCompanyEntity parentCompany = getById(company.getParentId());
            if (parentCompany == null) {
                throw new GlobalException("父机构不存在");
            }
            updateWrapper.set(SysCompanyEntity::getIds, parentCompany.getIds() + "." + company.getId());
        }
        updateWrapper.eq(SysCompanyEntity::getId, company.getId());
        update(updateWrapper);

        // 更新是否存在下级机构
        updateHasChildren(company.getParentId());
    }


    /**
     * The ids path sent by the caller is dropped; ids, names and codes are rebuilt from the parent's
     * stored paths, and the descendants' paths follow.
     */
    @Override
    public void update(SysCompanyEntity company) {
        // ids不能由调用方修改
        company.setIds(null);
        // This only stops a direct self-reference; a descendant chosen as parent is caught further
        // down by the ids prefix test.
        if (company.getParentId().equals(company.getId())) {
            throw new GlobalException("不允许选择自己为上级公司");
        }
        // 由于names、code作为id分隔符，所以不能包含分隔符
        checkSeparator(company);

        // 重名检查，编码重复检查
        checkRepeat(company);


        // The old row is read before updateById so its previous paths can still be found in
        // descendants.
        SysCompanyEntity oldCompany = getById(company.getId());

        // The parent row is read once and reused in the descendant loop for the new names prefix.
        SysCompanyEntity parentCompany = getById(company.getParentId());
        // 计算两级冗余字段
        if (company.getParentId().equals("0")) {
            company.setIds(company.getId());
            company.setCodes(company.getCode());
            company.setNames(company.getName());
        } else {
            if (parentCompany == null) {
                throw new GlobalException("父公司不存在");
            }
            // Example: old ids "1.4" and new parent ids "1.4.8" means the new parent sits inside
            // this company's own subtree, so the move is refused.
            if (parentCompany.getIds().startsWith(oldCompany.getIds() + ".")) {
                throw new GlobalException("不允许选择下级公司为上级公司");
            }
            company.setIds(parentCompany.getIds() + "." + company.getId());
            company.setCodes(parentCompany.getCodes() + "." + company.getCode());
            company.setNames(parentCompany.getNames() + "." + company.getName());
        }

        // This write also stores the recomputed ids, codes and names, replacing the old paths in
        // the row.
        updateById(company);
        // 更新是否存在下级机构
        updateHasChildren(company.getParentId());
        // Both parents are refreshed because a move can give the new parent its first child and
        // leave the old one with none.
        updateHasChildren(oldCompany.getParentId());

        // 更新下级机构冗余字段 (found by the old ids path, which updateById has just replaced)
        List<SysCompanyEntity> childList = list(new LambdaQueryWrapper<SysCompanyEntity>().likeRight(SysCompanyEntity::getIds, oldCompany.getIds() + "."));
        // Each descendant has its old prefix swapped for the new one. Example: old names "A.B",
        // moved to the top level with name "C", turns child "A.B.D" into "C.D".
        for (SysCompanyEntity childCompany : childList) {
            String newNameSeq;
            if (company.getParentId().equals("0")) {
                // Pattern.quote and Matcher.quoteReplacement make the dots, and any "$" or "\" in
                // names, count literally, and replaceFirst limits the change to the leading
                // prefix.
                newNameSeq = childCompany.getNames().replaceFirst(Pattern.quote(oldCompany.getNames() + "."), Matcher.quoteReplacement(company.getName() + "."));
            } else {
                newNameSeq = childCompany.getNames().replaceFirst(Pattern.quote(oldCompany.getNames() + "."), Matcher.quoteReplacement(parentCompany.getNames() + "." + company.getName() + "."));
            }
            LambdaUpdateWrapper<SysCompanyEntity> updateWrapper = new LambdaUpdateWrapper<>();
            updateWrapper.set(SysCompanyEntity::getNames, newNameSeq);
            // ids and codes take the company's freshly computed full paths, so they match its new
            // position.
            updateWrapper.set(SysCompanyEntity::getIds, childCompany.getIds().replaceFirst(Pattern.quote(oldCompany.getIds() + "."), Matcher.quoteReplacement(company.getIds() + ".")));
            updateWrapper.set(SysCompanyEntity::getCodes, childCompany.getCodes().replaceFirst(Pattern.quote(oldCompany.getCodes() + "."), Matcher.quoteReplacement(company.getCodes() + ".")));
            updateWrapper.eq(SysCompanyEntity::getId, childCompany.getId());
            update(updateWrapper);
        }
    }

    @Override
    public void checkRepeat(SysCompanyEntity entity) {
        // The name is checked before the code, so only the first conflict is reported.
        if (checkNameRepeat(entity)) {
            throw new GlobalException(String.format("公司名称:%s 重复", entity.getName()));
        }
        if (checkCodeRepeat(entity)) {
            throw new GlobalException(String.format("公司编码:%s 重复", entity.getCode()));
        }
    }

    @Override
    public boolean checkNameRepeat(SysCompanyEntity entity) {
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysCompanyEntity::getName, entity.getName());
        // A blank id means a row not yet saved; for an existing row, its own record is excluded so
        // keeping the same name is allowed.
        if (StringUtils.isNotBlank(entity.getId())) {
            queryWrapper.ne(SysCompanyEntity::getId, entity.getId());
        }
        return count(queryWrapper) > 0;
    }

    @Override
    public boolean checkCodeRepeat(SysCompanyEntity entity) {
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysCompanyEntity::getCode, entity.getCode());
        if (StringUtils.isNotBlank(entity.getId())) {
            queryWrapper.ne(SysCompanyEntity::getId, entity.getId());
        }
        return count(queryWrapper) > 0;
    }

    @Override
    public void deleteById(String id) {
        SysCompanyEntity company = getById(id);
        if (company == null) {
            throw new GlobalException("公司不存在");
        }
        // 检查是否存在下级机构
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Only direct children are counted; this is enough because any deeper descendant implies a
        // direct child.
        queryWrapper.eq(SysCompanyEntity::getParentId, id);
        if (count(queryWrapper) > 0) {
            throw new GlobalException("存在下级公司,不允许删除");
        }
        removeById(id);
        // 更新是否存在下级机构
        updateHasChildren(company.getParentId());


        // 处理用户的公司id
        LambdaUpdateWrapper<SysUserEntity> sysUserEntityUpdateWrapper = new LambdaUpdateWrapper<>();
        // Users of the removed company are set to company id "0", the same value used for the
        // tree's top level.
        sysUserEntityUpdateWrapper.set(SysUserEntity::getCompanyId, "0");
        sysUserEntityUpdateWrapper.eq(SysUserEntity::getCompanyId, id);
        sysUserService.update(sysUserEntityUpdateWrapper);
    }

    private void updateHasChildren(String id) {
        // "0" is not a stored row, and a blank id has no row to flag, so both are skipped.
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysCompanyEntity::getParentId, id);
        LambdaUpdateWrapper<SysCompanyEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysCompanyEntity::getId, id);
        // The flag is recomputed from the current count of direct children, so calling this
        // repeatedly gives the same result.
        if (count(queryWrapper) > 0) {
            updateWrapper.set(SysCompanyEntity::getHasChildren, GlobalConst.HasChildren.YES);
        } else {
            updateWrapper.set(SysCompanyEntity::getHasChildren, GlobalConst.HasChildren.NO);
        }
        update(updateWrapper);
    }

    /**
     * 由于names、codes以"."作为分隔符，所以名称和编码不能包含分隔符
     */
    private void checkSeparator(SysCompanyEntity companyEntity) {
        // contains tests for a literal ".", not a regular expression.
        if (companyEntity.getName().contains(".")) {
            throw new GlobalException(MessageFormat.format("公司名称不能包含分隔符：{0}", "."));
        }
        if (companyEntity.getCode().contains(".")) {
            throw new GlobalException(MessageFormat.format("公司编码不能包含分隔符：{0}", "."));
        }
    }

    @Override
    public void initCompanyData(SysCompanyEntity companyEntity) {
        // Only this company's flag and its own three paths are recomputed; descendants are not
        // touched.
        updateHasChildren(companyEntity.getId());
        updateCompanyIdsNamesCodes(companyEntity);
    }

    private void updateCompanyHasChildren(String id) {
        if (StringUtils.isBlank(id) || "0".equals(id)) {
            return;
        }
        LambdaQueryWrapper<SysCompanyEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysCompanyEntity::getParentId, id);
        LambdaUpdateWrapper<SysCompanyEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysCompanyEntity::getId, id);
        if (count(queryWrapper) > 0) {
            updateWrapper.set(SysCompanyEntity::getHasChildren, true);
        } else {
            updateWrapper.set(SysCompanyEntity::getHasChildren, false);
        }
        update(updateWrapper);
    }

    private void updateCompanyIdsNamesCodes(SysCompanyEntity companyEntity) {
        Map<String, String> fields = new HashMap<>();
        // The paths start from the company's own id, name and code, and ancestors are prepended
        // one level at a time.
        fields.put("ids", companyEntity.getId());
        fields.put("names", companyEntity.getName());
        fields.put("codes", companyEntity.getCode());
        Map<String, String> companyFields = getCompanyFields(companyEntity, fields);
        LambdaUpdateWrapper<SysCompanyEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper
                .eq(SysCompanyEntity::getId, companyEntity.getId())
                .set(SysCompanyEntity::getIds, companyFields.get("ids"))
                .set(SysCompanyEntity::getNames, companyFields.get("names"))
                .set(SysCompanyEntity::getCodes, companyFields.get("codes"));
        update(updateWrapper);
    }

    private Map<String, String> getCompanyFields(SysCompanyEntity companyEntity, Map<String, String> fields) {
        // Recursion ends at a top-level company, or at null when a parent id points to no row.
        if (companyEntity == null || "0".equals(companyEntity.getParentId())) {
            return fields;
        }
        String ids = fields.get("ids");
        String names = fields.get("names");
        String codes = fields.get("codes");
        SysCompanyEntity parentCompany = getById(companyEntity.getParentId());
        if (!ObjectUtils.isEmpty(parentCompany)) {
            // Example: company "9" under parent "7", which sits under top-level "1", gives ids
            // "7.9" here and then "1.7.9" on the next call.
            ids = parentCompany.getId() + "." + ids;
            names = parentCompany.getName() + "." + names;
            codes = parentCompany.getCode() + "." + codes;
            fields.put("ids", ids);
            fields.put("names", names);
            fields.put("codes", codes);
        }
        return getCompanyFields(parentCompany, fields);
    }
}
