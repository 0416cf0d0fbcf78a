/*
 * Manages the items of business dictionaries, where each item belongs to one dictionary through
 * its dict code. The inherited MyBatis-Plus ServiceImpl methods (page, list, count, save,
 * updateById, update) run the SQL, and each method here only builds the LambdaQueryWrapper or
 * LambdaUpdateWrapper they need. Before writing, add and update call checkRepeat, so an item name
 * stays unique within one dict code. The typed getByDictCode reuses the single-argument lookup and
 * parses each item's value as JSON. Spring registers the bean when
 * gc.starter.component.ISysDictItemService is missing or equals SysDictItemServiceImpl.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysDictItemEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.dict.dto.SysDictItemSearchDTO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysDictItemDao;
import com.solmeren.starter.core.service.ISysDictItemService;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysDictItemService", havingValue = "SysDictItemServiceImpl", matchIfMissing = true)
public class SysDictItemServiceImpl extends ServiceImpl<SysDictItemDao, SysDictItemEntity> implements ISysDictItemService {

    private static final Logger log = LoggerFactory.getLogger(SysDictItemServiceImpl.class);

    /**
     * A blank dict code is rejected before any query is built, so a page is never read across all
     * dictionaries.
     */
    public PageVO<SysDictItemEntity> getPageByDictCode(SysDictItemSearchDTO sysDictiItemSearchDTO) {
        // 如果字典编码为空，则抛出异常
        if (StringUtils.isBlank(sysDictiItemSearchDTO.getDictCode())) {
            throw new GlobalException("业务字典编码不能为空");
        }
        LambdaQueryWrapper<SysDictItemEntity> queryWrapper = new LambdaQueryWrapper<>();
        // 模糊查询并做sort映射
        queryWrapper = QueryWrapperUtils.wrapperLike(
                queryWrapper,
                sysDictiItemSearchDTO.getSearchKey(),
                SysDictItemEntity::getName, SysDictItemEntity::getValue, SysDictItemEntity::getRemark
        );
        // Name and orderNum are the sort columns offered here.
        QueryWrapperUtils.wrapperSort(
                null,
                SysDictItemEntity.class, queryWrapper, sysDictiItemSearchDTO,
                null,
                SysDictItemEntity::getName, SysDictItemEntity::getOrderNum
        );
        // The dict code condition is added after the search and sort steps, and it limits every
        // page to the one dictionary.
        queryWrapper.eq(SysDictItemEntity::getDictCode, sysDictiItemSearchDTO.getDictCode());
        return page(sysDictiItemSearchDTO, queryWrapper);
    }

    /**
     * A duplicate name within the same dict code throws before anything is set. A null status or
     * orderNum becomes 0, so a new item such as name "male" in code "gender" is stored with status
     * 0 and order 0.
     */
    @Override
    public void add(SysDictItemEntity dictItemEntity) {
        // 根据名称和字典编码查询字典项是否已存在
        if (checkRepeat(dictItemEntity)) {
            throw new GlobalException(MessageFormat.format("字典编码：{0} 中的字典项名称：{1} 已被使用", dictItemEntity.getDictCode(), dictItemEntity.getName()));
        }
        if (dictItemEntity.getStatus() == null) {
            dictItemEntity.setStatus(0);
        }
        if (dictItemEntity.getOrderNum() == null) {
            dictItemEntity.setOrderNum(0);
        }
        save(dictItemEntity);
    }

    /**
     * checkRepeat excludes this entity's own id, so saving an item under its unchanged name
     * passes. Unlike add, no defaults are filled before updateById.
     */
    @Override
    public void update(SysDictItemEntity dictItemEntity) {
        // 根据名称和字典编码查询字典项是否已存在，id不相同
        if (checkRepeat(dictItemEntity)) {
            throw new GlobalException(MessageFormat.format("字典编码：{0} 中的字典项名称：{1} 已被使用", dictItemEntity.getDictCode(), dictItemEntity.getName()));
        }
        updateById(dictItemEntity);
    }

    /**
     * A blank code throws here, and the typed overload inherits that check.
     */
    @Override
    public List<SysDictItemEntity> getByDictCode(String dictCode) {
        // 如果字典编码为空，则抛出异常
        if (StringUtils.isBlank(dictCode)) {
            throw new GlobalException("业务字典编码不能为空");
        }
        LambdaQueryWrapper<SysDictItemEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictItemEntity::getDictCode, dictCode);
        return list(queryWrapper);
    }

    /**
     * Runs the same query as getByDictCode but skips the blank check, so the dict code is passed
     * to the eq condition as given.
     */
    @Override
    public List<SysDictItemEntity> getCommonByDictCode(String dictCode) {
        LambdaQueryWrapper<SysDictItemEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictItemEntity::getDictCode, dictCode);
        return list(queryWrapper);
    }

    @Override
    public SysDictItemEntity getByDictCode(String dictCode, String name) {
        LambdaQueryWrapper<SysDictItemEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictItemEntity::getDictCode, dictCode)
                .eq(SysDictItemEntity::getName, name);
        List<SysDictItemEntity> list = list(queryWrapper);
        // No match gives null. When several rows match, the first one in list order wins, and no
        // ordering is set on the query.
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Items with a blank value are skipped. A value that Gson cannot parse is logged and dropped,
     * so the result can be shorter than the item list: three items, one with a blank value and one
     * with broken JSON, yield a list of one.
     */
    @Override
    public <T> List<T> getByDictCode(String dictCode, Class<T> resultClass) {
        List<SysDictItemEntity> dictItemEntities = getByDictCode(dictCode);
        List<T> list = Lists.newArrayList();
        if (dictItemEntities != null && dictItemEntities.size() > 0) {
            // value转成对应的类
            for (SysDictItemEntity dictEntity : dictItemEntities) {
                if (StringUtils.isNotBlank(dictEntity.getValue())) {
                    try {
                        list.add(new Gson().fromJson(dictEntity.getValue(), resultClass));
                    } catch (Exception e) {
                        log.error(ExceptionUtils.getStackTrace(e));
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void changeStatusById(String id) {
        // A missing id throws before any update is issued.
        SysDictItemEntity dictItemEntity = getById(id);
        if (dictItemEntity == null) {
            throw new GlobalException("没有该业务字典项");
        }
        Integer status = dictItemEntity.getStatus();
        // A null status counts as 1, so it flips to 0. A status of 0 becomes 1, and any other
        // value (1, 2, ...) becomes 0.
        if (status == null) {
            status = 1;
        }
        status = status.equals(0) ? 1 : 0;
        // The update wrapper sets only the status column for this id, and it leaves every other
        // column of the row untouched.
        LambdaUpdateWrapper<SysDictItemEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SysDictItemEntity::getId, id)
                .set(SysDictItemEntity::getStatus, status);
        update(updateWrapper);
    }

    /**
     * 根据字典项名称和字典编码查询字典项是否存在
     *
     * @param dictItemEntity 待检查的字典项实体对象
     * @return 是否存在重复的字典项，true表示存在重复，false表示不存在
     */
    public boolean checkRepeat(SysDictItemEntity dictItemEntity) {
        String id = dictItemEntity.getId();
        LambdaQueryWrapper<SysDictItemEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictItemEntity::getName, dictItemEntity.getName())
                .eq(SysDictItemEntity::getDictCode, dictItemEntity.getDictCode());
        // A new item with a blank id is checked against all rows. A saved item's own row is
        // excluded, so it does not count as its own duplicate.
        if (StringUtils.isNotBlank(id)) {
            queryWrapper.ne(SysDictItemEntity::getId, dictItemEntity.getId());
        }
        return count(queryWrapper) > 0;
    }
}
