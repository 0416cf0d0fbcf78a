/*
 * Manages user groups: paged search, lookup by code, and add, update and delete. Add and update
 * both run checkRepeat first, which throws GlobalException when another group already has the same
 * name or code, and only then write the row. Delete goes through the injected
 * ISysUserGroupMapService to remove user links for the group before removing the group itself. The
 * bean is registered when gc.starter.component.ISysUserGroupService is absent or equals
 * SysUserGroupServiceImpl.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysUserGroupEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysUserGroupDao;
import com.solmeren.starter.core.service.ISysUserGroupMapService;
import com.solmeren.starter.core.service.ISysUserGroupService;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 用户组 业务实现层
 *
 **/
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysUserGroupService", havingValue = "SysUserGroupServiceImpl", matchIfMissing = true)
public class SysUserGroupServiceImpl extends ServiceImpl<SysUserGroupDao, SysUserGroupEntity> implements ISysUserGroupService {

	private static final Logger log = LoggerFactory.getLogger(SysUserGroupServiceImpl.class);

	/**
	 * Injected by Spring; delete needs it to clear user-to-group links.
	 */
	@Resource
	private ISysUserGroupMapService userGroupMapService;

	/**
	 * 分页查询用户组
	 *
	 * @param searchDTO 用户组查询参数
	 * @return 用户组分页列表
	 */
	public PageVO<SysUserGroupEntity> getPage(SearchDTO searchDTO) {
		// The search key and the name, code and remark columns are handed to
		// QueryWrapperUtils.wrapperLike, then results are sorted by orderNum descending so the
		// largest orderNum comes first.
		LambdaQueryWrapper<SysUserGroupEntity> qw = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), searchDTO.getSearchKey(), SysUserGroupEntity::getName, SysUserGroupEntity::getCode, SysUserGroupEntity::getRemark);
		qw.orderByDesc(SysUserGroupEntity::getOrderNum);
		return this.page(searchDTO, qw);
	}

	/**
	 * 根据用户组编码获取用户组信息
	 *
	 * @param code 用户组编码
	 * @return 用户组
	 */
	public SysUserGroupEntity getByCode(String code) {
		LambdaQueryWrapper<SysUserGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserGroupEntity::getCode, code);
		// Add and update reject a code already used by another group, so at most one row is
		// expected here.
		return this.getOne(queryWrapper);
	}

	/**
	 * 添加用户组
	 *
	 * @param entity 用户组对象
	 */
	public void add(SysUserGroupEntity entity) {
		checkRepeat(entity);
		this.save(entity);
	}

	/**
	 * 更新用户组
	 *
	 * @param entity 用户组对象
	 */
	public void update(SysUserGroupEntity entity) {
		checkRepeat(entity);
		this.updateById(entity);
	}

	/**
	 * 删除用户组
	 *
	 * @param id 用户组id
	 */
	public void delete(String id){
		// Links are removed first so that no user-group row is left pointing at a group id that no
		// longer exists.
		userGroupMapService.deleteByGroupId(id);
		this.deleteById(id);
	}

	/**
	 * 新增或修改时校验编码和名称重复
	 *
	 * @param entity 用户组对象
	 */
	public void checkRepeat(SysUserGroupEntity entity) {
		// 校验名称重复
		this.checkNameRepeat(entity);
		// 校验编码重复
		this.checkCodeRepeat(entity);
	}

	/**
	 * 校验名称重复
	 *
	 * @param entity 用户组对象
	 */
	public void checkNameRepeat(SysUserGroupEntity entity) {
		// Runs before checkCodeRepeat in checkRepeat, so when both name and code clash the caller
		// sees only the name error.
		LambdaQueryWrapper<SysUserGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserGroupEntity::getName, entity.getName());
		// A blank id means a new group, so every stored row counts; for an update the group's own
		// row is excluded, letting it keep its current name. Example: updating id g1 named Admins
		// counts rows with name Admins and id not g1, which is zero unless another group uses that
		// name.
		if (StringUtils.isNotBlank(entity.getId())) {
			queryWrapper.ne(SysUserGroupEntity::getId, entity.getId());
		}
		if (this.count(queryWrapper) > 0) {
			throw new GlobalException(String.format("用户组组名称:%s 重复", entity.getName()));
		}
	}

	/**
	 * 校验编码重复
	 *
	 * @param entity 用户组对象
	 */
	public void checkCodeRepeat(SysUserGroupEntity entity) {
		LambdaQueryWrapper<SysUserGroupEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserGroupEntity::getCode, entity.getCode());
		// Same id exclusion as for names, so a group can keep its own code on update.
		if (StringUtils.isNotBlank(entity.getId())) {
			queryWrapper.ne(SysUserGroupEntity::getId, entity.getId());
		}
		if (this.count(queryWrapper) > 0) {
			throw new GlobalException(String.format("用户组编码:%s 重复", entity.getCode()));
		}
	}

}
