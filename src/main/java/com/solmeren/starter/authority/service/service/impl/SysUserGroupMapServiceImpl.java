/*
 * Keeps the link table between users and user groups, one row per user id and group id pair. Both
 * add methods call exist, which counts stored rows for a pair, so pairs already present are
 * skipped and only new rows go into a single saveBatch call. deleteByGroupId clears every row for
 * one group, and SysUserGroupServiceImpl calls it before removing a group; deleteByUserId does the
 * same for one user. The bean is registered when the property
 * gc.starter.component.ISysUserGroupMapService is absent or equals SysUserGroupMapServiceImpl.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysUserGroupMapEntity;
import com.solmeren.starter.core.dao.SysUserGroupMapDao;
import com.solmeren.starter.core.service.ISysUserGroupMapService;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 用户与用户组关系 业务实现层
 *
 **/
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysUserGroupMapService", havingValue = "SysUserGroupMapServiceImpl", matchIfMissing = true)
public class SysUserGroupMapServiceImpl extends ServiceImpl<SysUserGroupMapDao, SysUserGroupMapEntity> implements ISysUserGroupMapService {

	private static final Logger log = LoggerFactory.getLogger(SysUserGroupMapServiceImpl.class);

	/**
	 * 判断用户与用户组关系是否存在
	 *
	 * @param userId  用户id
	 * @param groupId 用户组id
	 * @return 是否存在
	 */
	public boolean exist(String userId, String groupId) {
		LambdaQueryWrapper<SysUserGroupMapEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserGroupMapEntity::getUserId, userId).eq(SysUserGroupMapEntity::getUserGroupId, groupId);
		// Any count above zero means the pair is linked, so the check holds even if the table has
		// several rows for one pair.
		return this.count(queryWrapper) > 0;
	}

	/**
	 * 根据用户id批量关联用户组
	 *
	 * @param userId      用户id
	 * @param groupIdList 用户组id列表
	 */
	public void addByUserId(String userId, List<String> groupIdList){
		List<SysUserGroupMapEntity> list = Lists.newArrayList();
		// Each id is checked only against stored rows, so an id that appears twice in groupIdList
		// is queued twice; a null list throws NullPointerException here.
		for (String groupId : groupIdList) {
			if (exist(userId, groupId)) {
				continue;
			}
			SysUserGroupMapEntity entity = new SysUserGroupMapEntity();
			entity.setUserGroupId(groupId);
			entity.setUserId(userId);
			list.add(entity);
		}
		// All rows are written in one batch after every check has run, so the batch is empty when
		// every id was already linked.
		this.saveBatch(list);
	}

	/**
	 * 根据用户组id批量关联用户
	 *
	 * @param groupId    用户组id
	 * @param userIdList 用户id列表
	 */
	public void addByGroupId(String groupId, List<String> userIdList){
		List<SysUserGroupMapEntity> list = Lists.newArrayList();
		for (String userId : userIdList) {
			if (exist(userId, groupId)) {
				continue;
			}
			SysUserGroupMapEntity entity = new SysUserGroupMapEntity();
			entity.setUserGroupId(groupId);
			entity.setUserId(userId);
			list.add(entity);
		}
		this.saveBatch(list);
	}

	@Override
	public void deleteByGroupId(String groupId) {
		// Matches on the group id column alone, so every user linked to the group loses that link.
		LambdaQueryWrapper<SysUserGroupMapEntity> deleteWrapper = new LambdaQueryWrapper<>();
		deleteWrapper.eq(SysUserGroupMapEntity::getUserGroupId, groupId);
		this.delete(deleteWrapper);
	}

	/**
	 * 根据用户id删除用户与用户组关系
	 *
	 * @param id 用户Id
	 */
	public void deleteByUserId(String id) {
		// Matches on the user id alone, so the user is removed from all groups at once.
		LambdaQueryWrapper<SysUserGroupMapEntity> deleteWrapper = new LambdaQueryWrapper<>();
		deleteWrapper.eq(SysUserGroupMapEntity::getUserId, id);
		this.delete(deleteWrapper);
	}

}
