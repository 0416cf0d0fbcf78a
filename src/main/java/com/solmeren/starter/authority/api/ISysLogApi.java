package com.solmeren.starter.authority.api;

import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.dto.SysLogSearchDTO;
import com.solmeren.starter.common.module.log.vo.SysLogVO;
import com.solmeren.starter.common.mybatis.page.PageVO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * @description 系统日志接口
 */
@FeignClient(name = "authority", path = "/sys/log")
public interface ISysLogApi {

    /**
     * Sends GET to /sys/log on the authority service, the search as query parameters, and returns one page of log
     * entries wrapped in R.
     */
    @GetMapping
    R<PageVO<SysLogVO>> getPage(@SpringQueryMap SysLogSearchDTO searchDTO);
}
