package com.solmeren.starter.oauth.service.service.sys.service;

import com.solmeren.starter.common.module.register.dto.SysRegDTO;
import com.solmeren.starter.core.vo.SysTokenVO;

/**
 * @Description: Gitee注册接口
 */
public interface ISyGiteeRegisterService {

    /**
     * 用户注册
     * @param giteeUserRegDTO 用户注册信息dto
     * @return  创建的token
     */
    SysTokenVO register(SysRegDTO giteeUserRegDTO);
}
