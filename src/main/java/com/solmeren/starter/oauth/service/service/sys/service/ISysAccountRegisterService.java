package com.solmeren.starter.oauth.service.service.sys.service;

import com.solmeren.starter.common.module.register.dto.SysRegDTO;
import com.solmeren.starter.core.vo.SysTokenVO;

/**
 * @Description: 用户注册信息
 */
public interface ISysAccountRegisterService {

    /**
     * 用户注册
     * @param sysRegDTO 用户注册信息dto
     * @return  创建的token
     */
    SysTokenVO register(SysRegDTO sysRegDTO);

}
