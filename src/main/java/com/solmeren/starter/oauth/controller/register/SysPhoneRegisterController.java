/*
 * Handles phone registration at POST /sys/register/phone. The request body is validated against
 * the Insert group and then passed whole to the phone registration service. The service returns a
 * token, which is wrapped in a success result. Like the email controller, this handler does no
 * weak-password check of its own. Spring registers the bean unless
 * gc.starter.component.SysPhoneRegisterController is set to a value other than the class name.
 */
package com.solmeren.starter.oauth.controller.register;

import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.module.register.dto.SysRegPhoneDTO;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.vo.SysTokenVO;
import com.solmeren.starter.oauth.service.service.sys.service.ISysPhoneRegisterService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统手机号注册控制类
 */
@RestController
@RequestMapping("/sys")
@Api(tags = "手机号注册")
@ApiSort(value = 31)
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysPhoneRegisterController", havingValue = "SysPhoneRegisterController", matchIfMissing = true)
public class SysPhoneRegisterController {
    @Resource
    private ISysPhoneRegisterService phoneRegisterService;

    /**
     * 注册
     *
     * @param regPhoneDTO 手机号注册信息
     */
    @PostMapping("/register/phone")
    @ApiOperation(value = "注册", notes = "注册用户", produces = MediaType.APPLICATION_JSON_VALUE)
    @SysLog(value = "注册用户", type = 12)
    public R<SysTokenVO> registerByPhone(@ApiParam(name = "注册用户", value = "传入json格式", required = true) @RequestBody SysRegPhoneDTO regPhoneDTO) {
        // Insert-group validation runs first, so the service only gets DTOs that passed those
        // constraints.
        ValidatorUtils.validateEntity(regPhoneDTO, Insert.class);
        // The phone registration service does the work and returns the token for the new account.
        SysTokenVO tokenVO = phoneRegisterService.register(regPhoneDTO);
        // The token goes back to the caller unchanged, wrapped in R.success like the other
        // registration endpoints.
        return R.success(tokenVO);
    }

}
