package com.solmeren.starter.oauth.service.service.sys.service;

import com.solmeren.starter.common.module.user.dto.SysUserDTO;

/**
 * @Description: 默认配置
 */
public interface ISysDefaultUserService {


    /**
     * 设置默认配置
     * @param user 用户数据
     */
    void setDefaultUserProp(SysUserDTO user);
}
