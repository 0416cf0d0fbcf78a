/*
 * Declares user–post link operations over SysUserPostEntity: add and update take a user id with
 * post ids, plus a lookup of a user's post ids and deletions by posts, one user or many users.
 */
package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysUserPostEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import java.util.List;

public interface ISysUserPostService extends ISuperService<SysUserPostEntity> {

    void add(String userId, List<String> postIdList);

    void update(String userId, List<String> postIdList);

    List<String> getPostIdList(String userId);

    void deleteByPostIds(String[] postIds);

    void deleteByUserId(String userId);

    void deleteByUserIds(List<String> userIdList);
}
