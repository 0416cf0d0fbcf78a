/*
 * Maintains the rows linking users to posts through MyBatis-Plus query wrappers. add replaces a
 * user's links by deleting the existing rows and batch-inserting one row per post id, and update
 * delegates to it. The delete and read methods filter by user id or by post id.
 */
package com.solmeren.starter.core.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysUserPostEntity;
import com.solmeren.starter.core.dao.SysUserPostDao;
import com.solmeren.starter.core.service.ISysUserPostService;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Default implementation unless gc.starter.component.ISysUserPostService selects another.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysUserPostService", havingValue = "SysUserPostServiceImpl", matchIfMissing = true)
public class SysUserPostServiceImpl extends ServiceImpl<SysUserPostDao, SysUserPostEntity>implements ISysUserPostService {
	@Override
	public void add(String userId, List<String> postIdList) {
		//先delete，再insert
		this.deleteByUserId(userId);

		// A null or empty list simply clears the user's posts.
		if(CollectionUtils.isEmpty(postIdList)){
			return ;
		}
		//插入
		List<SysUserPostEntity> list = new ArrayList<>(postIdList.size());
		// Duplicate post ids are inserted as separate rows; getPostIdList collapses them on read.
		for(String postId : postIdList){
			SysUserPostEntity sysUserPostEntity = new SysUserPostEntity();
			sysUserPostEntity.setUserId(userId);
			sysUserPostEntity.setPostId(postId);
			list.add(sysUserPostEntity);
		}
		//批量插入
		this.saveBatch(list);
	}

	@Override
	public void update(String userId, List<String> postIdList) {
		//先delete，再insert
		this.deleteByUserId(userId);

		add(userId, postIdList);
	}

	@Override
	public List<String> getPostIdList(String userId) {
		LambdaQueryWrapper<SysUserPostEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserPostEntity::getUserId, userId);
		List<SysUserPostEntity> sysUserPostList = this.list(queryWrapper);

		// Collecting into a Set drops duplicates and does not keep row order.
		Set<String> postIdSet = sysUserPostList.stream().map(SysUserPostEntity::getPostId).collect(Collectors.toSet());

		return Lists.newArrayList(postIdSet);
	}

	@Override
	public void deleteByPostIds(String[] postIds) {
		// A null or empty array deletes nothing, so no IN clause is built from it.
		if(ArrayUtils.isEmpty(postIds)){
			return ;
		}
		LambdaQueryWrapper<SysUserPostEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.in(SysUserPostEntity::getPostId, postIds);
		this.delete(queryWrapper);
	}

	@Override
	public void deleteByUserId(String userId) {
		// A blank user id is ignored, so add with a blank id skips the delete but still inserts
		// rows.
		if (StringUtils.isBlank(userId)) {
			return ;
		}
		LambdaQueryWrapper<SysUserPostEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserPostEntity::getUserId, userId);
		this.delete(queryWrapper);
	}

	@Override
	public void deleteByUserIds(List<String> userIdList) {
		// Null or empty input deletes nothing.
		if (userIdList == null || userIdList.isEmpty()) {
			return;
		}
		LambdaQueryWrapper<SysUserPostEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.in(SysUserPostEntity::getUserId, userIdList);
		this.delete(queryWrapper);
	}
}
