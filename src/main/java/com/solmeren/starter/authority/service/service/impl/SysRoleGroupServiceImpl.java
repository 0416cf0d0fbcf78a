/*
 * Manages role groups through a paged search, a lookup by code, and add, update and delete. add
 * and update first run checkRepeat, which throws GlobalException when another row has the same
 * name or code, so both stay unique among the rows written here. delete first clears the
 * user-to-role-group links through ISysUserRoleGroupMapService and then deletes the group row. The
 * bean is registered when gc.starter.component.ISysRoleGroupService equals SysRoleGroupServiceImpl
 * or is absent.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysRoleGroupEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysRoleGroupDao;
import com.solmeren.starter.core.service.ISysRoleGroupService;
import com.solmeren.starter.core.service.ISysUserRoleGroupMapService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 角色组信息表 服务实现类
 * </p>
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysRoleGroupService", havingValue = "SysRoleGroupServiceImpl", matchIfMissing = true)
public class SysRoleGroupServiceImpl extends ServiceImpl<SysRoleGroupDao, SysRoleGroupEntity> implements ISysRoleGroupService {
    private static final Logger log = LoggerFactory.getLogger(SysRoleGroupServiceImpl.class);


    //==================Autowired=========================

    @Resource
    private ISysUserRoleGroupMapService userRoleGroupMapService;


    //==================Public Methods=========================

    @Override
    public PageVO<SysRoleGroupEntity> getPage(SearchDTO searchDTO) {
        // 设置查询条件
        LambdaQueryWrapper<SysRoleGroupEntity> qw = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(),
                SysRoleGroupEntity::getName, SysRoleGroupEntity::getCode, SysRoleGroupEntity::getRemark);
        // 按照order_num降序排列
        qw.orderByDesc(SysRoleGroupEntity::getOrderNum);
        // 获取分页对象
        return page(searchDTO, qw);
    }

    @Override
    public SysRoleGroupEntity getByCode(String code) {
        LambdaQueryWrapper<SysRoleGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleGroupEntity::getCode, code);
        // Relies on codes being unique, which checkCodeRepeat enforces on add and update.
        return getOne(queryWrapper);
    }

    @Override
    public void add(SysRoleGroupEntity entity) {
        // Validation runs before save, so a duplicate stops the call before any row is written.
        checkRepeat(entity);
        save(entity);
    }

    @Override
    public void update(SysRoleGroupEntity entity) {
        // The entity's own id is excluded from both checks, so an update that keeps its current
        // name or code passes.
        checkRepeat(entity);
        updateById(entity);
    }

    @Override
    public void delete(String id) {
        // The links are cleared first, and the group row is deleted only if this call returns
        // without throwing.
        userRoleGroupMapService.deleteByGroupId(id);
        deleteById(id);
    }

    /**
     * 用来检验角色组是否存在重复
     * @param entity 角色组对象
     */
    public void checkRepeat(SysRoleGroupEntity entity) {
        // 检查角色组名称
        checkNameRepeat(entity);

        // 检查角色组编码
        checkCodeRepeat(entity);
    }

    /**
     * 检查角色组名称是否重复
     * @param entity 角色组对象
     */
    public void checkNameRepeat(SysRoleGroupEntity entity) {
        // 检查角色组名称
        LambdaQueryWrapper<SysRoleGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleGroupEntity::getName, entity.getName());
        // 如果角色组id不为空，则排除当前角色组id
        if (StringUtils.isNotBlank(entity.getId())) {
            // For example, updating group g1 named Admin queries name = Admin AND id <> g1, which
            // counts 0 and passes. On add the id is blank, so any existing row named Admin is
            // counted.
            queryWrapper.ne(SysRoleGroupEntity::getId, entity.getId());
        }
        // A count above zero means another group already holds this name, and the GlobalException
        // stops add or update before any write.
        if (count(queryWrapper) > 0) {
            throw new GlobalException(String.format("角色组名称:%s 重复", entity.getName()));
        }
    }

    /**
     * 检查角色组编码是否重复
     * @param entity 角色组对象
     */
    public void checkCodeRepeat(SysRoleGroupEntity entity) {
        // 检查角色组编码
        LambdaQueryWrapper<SysRoleGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(SysRoleGroupEntity::getCode, entity.getCode());
        // 如果角色组id不为空，则排除当前角色组id
        if (StringUtils.isNotBlank(entity.getId())) {
            // Uses the same exclusion as the name check, so an update that keeps its own code
            // passes.
            queryWrapper.ne(SysRoleGroupEntity::getId, entity.getId());
        }
        if (count(queryWrapper) > 0) {
            // Reached only after the name check has passed, so a group that clashes on both name
            // and code reports the name.
            throw new GlobalException(String.format("角色组编码:%s 重复", entity.getCode()));
        }
    }

}
