/*
 * Declares the Feign client for the user center service "uc". Every path is prefixed with /uc, and
 * the URL comes from gc.starter.module.uc.url, defaulting to empty. FeignRequestFilter signs each
 * request and FeignResponseFilter unwraps each response, so every method returns the envelope's
 * data field directly.
 */
package com.solmeren.starter.cloud.security.feign;

import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.module.role.vo.SysRoleVO;
import com.solmeren.starter.common.module.user.vo.SysCurrentUserVO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @description : 用户中心开放的Feign
 */
@FeignClient(name = "uc", path = "/uc", url = "${gc.starter.module.uc.url:}", configuration = {FeignRequestFilter.class, FeignResponseFilter.class})
public interface IUserFeignService {

    @GetMapping("/sys/user/current")
    SysCurrentUserVO getCurrentUser();

    @GetMapping("/sys/menu/nav/list")
    List<SysMenuEntity> getNavList(@RequestParam("moduleCode") String moduleCode);

    @GetMapping("/sys/role/list/{userId}")
    List<SysRoleVO> getRoleList(@PathVariable("userId") String userId);

}
