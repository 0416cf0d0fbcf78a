package com.solmeren.starter.oauth.service.service.sys.service;

import com.solmeren.starter.common.module.register.dto.SysRegPhoneDTO;
import com.solmeren.starter.core.vo.SysTokenVO;

/**
 * @Description: 手机注册接口
 */
public interface ISysPhoneRegisterService {

    /**
     * 用户注册
     * @param phoneRegDTO 用户注册信息dto
     * @return  创建的token
     */
    SysTokenVO register(SysRegPhoneDTO phoneRegDTO);
}
