/*
 * Builds the paged job-log query from a search DTO and runs it through the base service's
 * pageWithDp. The search key is handed to wrapperLike together with several text columns. Exact
 * job id, a creation-time window and an exact status are then added, each only when the DTO
 * supplies it. Sorting is applied next, and the query is paged last. Deletion goes through
 * deleteByIdWithDp rather than a plain remove.
 */
package com.solmeren.starter.plugins.quartz.service.service.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.plugins.quartz.service.dao.SysJobLogDao;
import com.solmeren.starter.plugins.quartz.service.dto.SysJobLogSearchDTO;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobLogEntity;
import com.solmeren.starter.plugins.quartz.service.service.ISysJobLogService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysJobLogService", havingValue = "SysJobLogServiceImpl", matchIfMissing = true)
public class SysJobLogServiceImpl extends ServiceImpl<SysJobLogDao, SysJobLogEntity> implements ISysJobLogService {

    @Override
    public void deleteById(String id) {
        this.deleteByIdWithDp(id);
    }

    @Override
    public PageVO<SysJobLogEntity> getPage(SysJobLogSearchDTO jobLogSearchDTO) {

        LambdaQueryWrapper<SysJobLogEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), jobLogSearchDTO.getSearchKey(),
                SysJobLogEntity::getJobId,
                SysJobLogEntity::getClassName,
                SysJobLogEntity::getBeanName,
                SysJobLogEntity::getHttpUrl,
                SysJobLogEntity::getFunctions,
                SysJobLogEntity::getParams,
                SysJobLogEntity::getError);

        // isNotBlank treats null, empty and whitespace-only ids alike, so any of them leaves the
        // job id unfiltered.
        if (StringUtils.isNotBlank(jobLogSearchDTO.getJobId())) {
            queryWrapper.eq(SysJobLogEntity::getJobId,jobLogSearchDTO.getJobId());
        }
        String startTime = jobLogSearchDTO.getStartTime();
        if (StringUtils.isNotBlank(startTime)) {
            // This is an inclusive lower bound on creation date, parsed with the fixed pattern
            // yyyy-MM-dd HH:mm:ss; the nested and(...) puts the comparison in its own
            // parenthesised group.
            queryWrapper.and(wrapper ->  wrapper.ge(SysJobLogEntity::getCreateDate, DateUtil.parse(startTime,"yyyy-MM-dd HH:mm:ss")));
        }
        String endTime = jobLogSearchDTO.getEndTime();
        if (StringUtils.isNotBlank(endTime)) {
            // This is an inclusive upper bound with the same pattern, so a row created in exactly
            // the given second is still returned.
            queryWrapper.and(wrapper ->  wrapper.le(SysJobLogEntity::getCreateDate, DateUtil.parse(endTime,"yyyy-MM-dd HH:mm:ss")));
        }

        // Only null skips this filter; any other value, zero included, is matched exactly.
        if (jobLogSearchDTO.getStatus() != null) {
            queryWrapper.eq(SysJobLogEntity::getStatus, jobLogSearchDTO.getStatus());
        }
        // Hands the DTO and the job id and creation date columns to wrapperSort after all filters
        // are in place.
        QueryWrapperUtils.wrapperSort(null, SysJobLogEntity.class, queryWrapper, jobLogSearchDTO, null,
                SysJobLogEntity::getJobId, SysJobLogEntity::getCreateDate);

        return this.pageWithDp(jobLogSearchDTO, queryWrapper);
    }


}
