/*
 * Serves a read-only HTTP endpoint that returns one page of system log records. Query parameters
 * are bound into the search DTO, the log service does the filtering and paging, and the entity
 * page is converted to view objects before being wrapped as a success response. The bean is
 * registered when the gc.starter.component property named SysLogController is absent or equals
 * SysLogController.
 */
package com.solmeren.starter.authority.controller;

import com.solmeren.starter.common.annation.DataRulePermission;
import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.common.module.log.vo.SysLogVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.dto.SysLogSearchDTO;
import com.solmeren.starter.core.service.ISysLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/log")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysLogController", havingValue = "SysLogController", matchIfMissing = true)
@Api(tags = "日志")
@ApiSort(value = 130)
public class SysLogController extends SuperController {

    private static final Logger log = LoggerFactory.getLogger(SysLogController.class);

    /**
     * Field-injected service that owns all log querying; the controller adds no filtering of its
     * own.
     */
    @Autowired
    private ISysLogService logService;

    /**
     * 分页查询日志列表
     *
     * @param  searchDTO  查询与分页条件
     *
     * @return 日志分页列表
     */
    @GetMapping
    @DataRulePermission(code = "sys:log")
    @ApiOperation(value = "分页查询", position = 10, notes = "分页查询日志列表", produces = MediaType.APPLICATION_JSON_VALUE)
    @ApiImplicitParams({
            @ApiImplicitParam(name = "current", value = "页码", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "size", value = "每页条数", paramType = "query", required = true, dataType = "int"),
            @ApiImplicitParam(name = "searchKey", value = "查询条件", paramType = "query", dataType = "string")
    })
    public R<PageVO<SysLogVO>> getPage(@ApiParam(name="查询", value = "传入查询的角色条件", required = true)SysLogSearchDTO searchDTO){
        // The page number, page size and optional search key all arrive inside searchDTO, so
        // paging is decided entirely by the service.
        PageVO<SysLogEntity> page = logService.getPage(searchDTO);
        // Maps the entity page to a PageVO of SysLogVO, so entity objects are not returned to the
        // client directly.
        PageVO<SysLogVO> pageVo = BeanConvertUtils.convertPage(page, SysLogVO.class);
        return success(pageVo);
    }


}
