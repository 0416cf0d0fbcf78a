/*
 * Stores which organizations a user is tied to, with a type code on each row: 1 for belonging, 2
 * for managing and 3 for the primary one. addOrUpdate replaces the user's whole set, deleting all
 * rows for the user and then inserting rows built from the DTO's two id lists and single org id in
 * one batch. getByUserId reads back the org ids of one type, and the delete methods remove rows by
 * user, by user and org, or by org. The bean is registered when
 * gc.starter.component.ISysUserOrgService is absent or equals SysUserOrgServiceImpl.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysUserOrgEntity;
import com.solmeren.starter.core.dao.SysUserOrgDao;
import com.solmeren.starter.core.dto.SysUserOrgDTO;
import com.solmeren.starter.core.service.ISysUserOrgService;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 用户与机构关系表 业务实现层
 *
 **/
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysUserOrgService", havingValue = "SysUserOrgServiceImpl", matchIfMissing = true)
public class SysUserOrgServiceImpl extends ServiceImpl<SysUserOrgDao, SysUserOrgEntity> implements ISysUserOrgService {

	private static final Logger log = LoggerFactory.getLogger(SysUserOrgServiceImpl.class);

	/**
	 * 新增或更新用户部门关系
	 * @param userOrgDTO 用户部门关系
	 */
	@Override
	public void addOrUpdate(SysUserOrgDTO userOrgDTO) {
		// 删除用户和部门关系
		LambdaQueryWrapper<SysUserOrgEntity> deleteWrapper = new LambdaQueryWrapper<>();
		// Deleting first makes the call a full replacement: any type whose list is null or empty
		// ends up with no rows for this user.
		deleteWrapper.eq(SysUserOrgEntity::getUserId, userOrgDTO.getUserId());
		this.delete(deleteWrapper);

		List<SysUserOrgEntity> entityList = Lists.newArrayList();
		// Example: belong [a, b], manage [b] and org id c give four rows, (a,1), (b,1), (b,2) and
		// (c,3); one org may appear under several types.
		List<String> belongOrgIdList = userOrgDTO.getBelongOrgIdList();
		if (belongOrgIdList != null) {
			for (String orgId : belongOrgIdList) {
				SysUserOrgEntity entity = new SysUserOrgEntity();
				entity.setUserId(userOrgDTO.getUserId());
				entity.setOrgId(orgId);
				entity.setType("1");
				entityList.add(entity);
			}
		}

		List<String> manageOrgIdList = userOrgDTO.getManageOrgIdList();
		if (manageOrgIdList != null) {
			for (String orgId : manageOrgIdList) {
				SysUserOrgEntity entity = new SysUserOrgEntity();
				entity.setUserId(userOrgDTO.getUserId());
				entity.setOrgId(orgId);
				entity.setType("2");
				entityList.add(entity);
			}
		}

		// A blank or null primary org id adds no type 3 row.
		if (StringUtils.isNotBlank(userOrgDTO.getOrgId())) {
			SysUserOrgEntity entity = new SysUserOrgEntity();
			entity.setUserId(userOrgDTO.getUserId());
			entity.setOrgId(userOrgDTO.getOrgId());
			entity.setType("3");
			entityList.add(entity);
		}
		this.saveBatch(entityList);
	}


	/**
	 * 根据用户id和类型获取用户部门关系
	 * @param userId 用户id
	 * @param type 类型  1 所属部门 2 管理部门 3 主部门
	 * @return 用户部门关系
	 */
	public List<String> getByUserId(String userId, String type) {
		LambdaQueryWrapper<SysUserOrgEntity> queryWrapper = new LambdaQueryWrapper<>();
		// 只查询orgId
		queryWrapper.select(SysUserOrgEntity::getOrgId);
		queryWrapper.eq(SysUserOrgEntity::getUserId, userId);
		queryWrapper.eq(SysUserOrgEntity::getType, type);
		List<SysUserOrgEntity> list = this.list(queryWrapper);
		// Order follows the query result; an empty list comes back when the user has no rows of
		// that type.
		return list.stream().map(SysUserOrgEntity::getOrgId).collect(Collectors.toList());
	}

	/**
	 * 根据用户id删除用户部门关系
	 * @param userId 用户id
	 */
	@Override
	public void deleteByUserId(String userId) {
		LambdaQueryWrapper<SysUserOrgEntity> deleteWrapper = new LambdaQueryWrapper<>();
		deleteWrapper.eq(SysUserOrgEntity::getUserId, userId);
		this.delete(deleteWrapper);
	}

	/**
	 * 根据用户id和部门id删除用户部门关系
	 * @param userId 用户id
	 * @param orgId 部门id
	 */
	public void deleteByUserId(String userId, String orgId) {
		LambdaQueryWrapper<SysUserOrgEntity> deleteWrapper = new LambdaQueryWrapper<>();
		deleteWrapper.eq(SysUserOrgEntity::getUserId, userId);
		// Both conditions apply, so rows of every type for this user and org are removed while the
		// user's other orgs stay.
		deleteWrapper.eq(SysUserOrgEntity::getOrgId, orgId);
		this.delete(deleteWrapper);
	}

	@Override
	public void deleteByOrgId(String orgId) {
		LambdaQueryWrapper<SysUserOrgEntity> deleteWrapper = new LambdaQueryWrapper<>();
		// Clears every user's rows of any type for the org.
		deleteWrapper.eq(SysUserOrgEntity::getOrgId, orgId);
		this.delete(deleteWrapper);
	}


}
