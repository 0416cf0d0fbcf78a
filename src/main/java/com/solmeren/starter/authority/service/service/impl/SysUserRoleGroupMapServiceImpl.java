/*
 * Keeps the link table between users and role groups, one row per user id and role group id pair.
 * Both add methods call exist, which counts stored rows for a pair, so pairs already present are
 * skipped and only new rows are written in a single saveBatch call. deleteByGroupId clears every
 * row for one role group and deleteByUserId every row for one user. The bean is registered when
 * gc.starter.component.ISysUserRoleGroupMapService is absent or equals
 * SysUserRoleGroupMapServiceImpl.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysUserRoleGroupMapEntity;
import com.solmeren.starter.core.dao.SysUserRoleGroupMapDao;
import com.solmeren.starter.core.service.ISysUserRoleGroupMapService;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 用户与权限组关系 业务实现层
 *
 **/
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysUserRoleGroupMapService", havingValue = "SysUserRoleGroupMapServiceImpl", matchIfMissing = true)
public class SysUserRoleGroupMapServiceImpl extends ServiceImpl<SysUserRoleGroupMapDao, SysUserRoleGroupMapEntity> implements ISysUserRoleGroupMapService {

	private static final Logger log = LoggerFactory.getLogger(SysUserRoleGroupMapServiceImpl.class);

	/**
	 * 判断用户与权限组关系是否存在
	 *
	 * @param userId  用户id
	 * @param groupId 权限组id
	 * @return 是否存在
	 */
	public boolean exist(String userId, String groupId) {
		LambdaQueryWrapper<SysUserRoleGroupMapEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserRoleGroupMapEntity::getUserId, userId).eq(SysUserRoleGroupMapEntity::getRoleGroupId, groupId);
		// Any count above zero means the pair is linked, so the check holds even if the table has
		// several rows for one pair.
		return this.count(queryWrapper) > 0;
	}

	/**
	 * 根据用户id批量关联权限组
	 *
	 * @param userId      用户id
	 * @param groupIdList 权限组id列表
	 */
	public void addByUserId(String userId, List<String> groupIdList){
		List<SysUserRoleGroupMapEntity> list = Lists.newArrayList();
		// Ids are checked only against stored rows, so an id repeated in groupIdList is queued
		// twice; a null list throws NullPointerException here.
		for (String groupId : groupIdList) {
			if (exist(userId, groupId)) {
				continue;
			}
			SysUserRoleGroupMapEntity entity = new SysUserRoleGroupMapEntity();
			entity.setRoleGroupId(groupId);
			entity.setUserId(userId);
			list.add(entity);
		}
		// Written once after all checks; the batch is empty when every id was already linked.
		this.saveBatch(list);
	}

	/**
	 * 根据权限组id批量关联用户
	 *
	 * @param groupId    权限组id
	 * @param userIdList 用户id列表
	 */
	public void addByGroupId(String groupId, List<String> userIdList){
		List<SysUserRoleGroupMapEntity> list = Lists.newArrayList();
		for (String userId : userIdList) {
			// Same skip rule with the roles swapped: the group is fixed and each user id is
			// checked.
			if (exist(userId, groupId)) {
				continue;
			}
			SysUserRoleGroupMapEntity entity = new SysUserRoleGroupMapEntity();
			entity.setRoleGroupId(groupId);
			entity.setUserId(userId);
			list.add(entity);
		}
		this.saveBatch(list);
	}

	@Override
	public void deleteByGroupId(String id) {
		LambdaQueryWrapper<SysUserRoleGroupMapEntity> deleteWrapper = new LambdaQueryWrapper<>();
		// Matches on the role group id alone, so every user linked to the group loses that link.
		deleteWrapper.eq(SysUserRoleGroupMapEntity::getRoleGroupId, id);
		this.delete(deleteWrapper);
	}

	/**
	 * 根据用户id删除用户与权限组关系
	 *
	 * @param userId 用户id
	 */
	public void deleteByUserId(String userId) {
		LambdaQueryWrapper<SysUserRoleGroupMapEntity> deleteWrapper = new LambdaQueryWrapper<>();
		// Matches on the user id alone, removing the user from all role groups.
		deleteWrapper.eq(SysUserRoleGroupMapEntity::getUserId, userId);
		this.delete(deleteWrapper);
	}

}
