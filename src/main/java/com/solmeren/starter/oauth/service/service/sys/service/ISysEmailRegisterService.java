package com.solmeren.starter.oauth.service.service.sys.service;

import com.solmeren.starter.common.module.register.dto.SysRegEmailDTO;
import com.solmeren.starter.core.vo.SysTokenVO;

/**
 * @Description: 邮箱注册接口
 */
public interface ISysEmailRegisterService {

    /**
     * 用户注册
     * @param emailRegDTO 用户注册信息dto
     * @return  创建的token
     */
    SysTokenVO register(SysRegEmailDTO emailRegDTO);
}
