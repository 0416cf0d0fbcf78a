/*
 * Manages business dictionaries and, through the injected ISysDictItemService, the items stored
 * under each dictionary's code. The inherited MyBatis-Plus ServiceImpl methods do the persistence.
 * Add and update first run checkRepeat, which rejects a name or a code already used by another
 * dictionary. Delete and update run in Spring transactions that roll back on any exception.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysDictEntity;
import com.solmeren.starter.common.entity.SysDictItemEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysDictDao;
import com.solmeren.starter.core.service.ISysDictItemService;
import com.solmeren.starter.core.service.ISysDictService;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 字典服务实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysDictService", havingValue = "SysDictServiceImpl", matchIfMissing = true)
public class SysDictServiceImpl extends ServiceImpl<SysDictDao, SysDictEntity> implements ISysDictService {

    private static final Logger log = LoggerFactory.getLogger(SysDictServiceImpl.class);

    @Autowired
    private ISysDictItemService dictItemService;

    /**
     * The search key is matched against name, code and remark. Name, code and update date are the
     * columns offered for sorting.
     */
    public PageVO<SysDictEntity> getPage(SearchDTO searchDTO) {
        LambdaQueryWrapper<SysDictEntity> queryWrapper = new LambdaQueryWrapper<>();
        // 模糊查询并做sort映射
        queryWrapper = QueryWrapperUtils.wrapperLike(
                queryWrapper,
                searchDTO.getSearchKey(),
                SysDictEntity::getName, SysDictEntity::getCode, SysDictEntity::getRemark
        );
        QueryWrapperUtils.wrapperSort(
                null,
                SysDictEntity.class, queryWrapper, searchDTO,
                null,
                SysDictEntity::getName, SysDictEntity::getCode, SysDictEntity::getUpdateDate
        );
        return page(searchDTO, queryWrapper);
    }

    /**
     * Runs outside a transaction: the repeat check and the insert are two separate statements.
     */
    @Override
    public void add(SysDictEntity sysDictEntity) {
        checkRepeat(sysDictEntity);
        save(sysDictEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteById(String id) {
        SysDictEntity dictEntity = getById(id);
        if (dictEntity == null) {
            throw new GlobalException("业务字典不存在", 404);
        }
        // 如果字典下有字典项，则删除对应的字典项
        String dictCode = dictEntity.getCode();
        List<SysDictItemEntity> itemList = dictItemService.getByDictCode(dictCode);
        for (SysDictItemEntity item : itemList) {
            dictItemService.deleteById(item.getId());
        }
        removeById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(SysDictEntity dict) {
        // 名称和字典编码的校验
        checkRepeat(dict);
        updateById(dict);
    }

    /**
     * Relies on codes being unique, which checkRepeat enforces on add and update.
     */
    @Override
    public SysDictEntity getByCode(String code) {
        LambdaQueryWrapper<SysDictEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysDictEntity::getCode, code);
        return getOne(queryWrapper);
    }

    /**
     * 检验是否加入重复的字典名称和字典code
     */
    private void checkRepeat(SysDictEntity dict) {
        // The name is checked before the code, so when both clash the error names the name. Each
        // repeatGlobal call receives the id column and value along with the checked column.
        if (repeatGlobal(SysDictEntity::getId, dict.getId(), SysDictEntity::getName, dict.getName())) {
            throw new GlobalException(MessageFormat.format("字典名称：{0} 已存在", dict.getName()));
        }
        if (repeatGlobal(SysDictEntity::getId, dict.getId(), SysDictEntity::getCode, dict.getCode())) {
            throw new GlobalException(MessageFormat.format("字典编码：{0} 已存在", dict.getCode()));
        }
    }
}
