/*
 * Queries and purges system log rows. getPage adds a search-key match over user, module,
 * operation, params, client IP, URI and real name, an optional creation-time window, and type and
 * state filters. It then adds the sort columns and pages the result with pageWithDp. deleteByDate
 * builds the same time window and passes it to deleteWithDp. Both bounds go through parseDate,
 * where a blank string drops that bound.
 */
package com.solmeren.starter.authority.service.service.impl;

import cn.hutool.core.date.DateUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.entity.SysLogEntity;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.core.dao.SysLogDao;
import com.solmeren.starter.core.dto.SysLogSearchDTO;
import com.solmeren.starter.core.service.ISysLogService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 系统日志服务实现类
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysLogService", havingValue = "SysLogServiceImpl", matchIfMissing = true)
public class SysLogServiceImpl extends ServiceImpl<SysLogDao, SysLogEntity> implements ISysLogService {

    private static final Logger log = LoggerFactory.getLogger(SysLogServiceImpl.class);

    @Override
    public PageVO<SysLogEntity> getPage(SysLogSearchDTO searchDTO) {
        LambdaQueryWrapper<SysLogEntity> queryWrapper = new LambdaQueryWrapper<>(SysLogEntity.class);
        // 模糊查询并做sort映射
        queryWrapper = QueryWrapperUtils.wrapperLike(
                queryWrapper,
                searchDTO.getSearchKey(),
                SysLogEntity::getUsername,
                SysLogEntity::getModule,
                SysLogEntity::getOperation,
                SysLogEntity::getParams,
                SysLogEntity::getClientIp,
                SysLogEntity::getRequestUri,
                SysLogEntity::getRealName
        );
        // 对时间区间进行过滤
        String startTime = searchDTO.getStartTime();
        // The bounds are inclusive (ge/le), so a row created at exactly the given second is kept.
        // The false flag on a null date leaves that side of the window open.
        Date startDate = parseDate(startTime);
        queryWrapper.ge(startDate != null, SysLogEntity::getCreateDate, startDate);

        // 对时间区间进行过滤
        String endTime = searchDTO.getEndTime();
        Date endDate = parseDate(endTime);
        queryWrapper.le(endDate != null, SysLogEntity::getCreateDate, endDate);

        // 对type和state进行过滤
        if (searchDTO.getType() != null) {
            queryWrapper.eq(SysLogEntity::getType, searchDTO.getType());
        }
        if (searchDTO.getState() != null) {
            queryWrapper.eq(SysLogEntity::getState, searchDTO.getState());
        }
        // Creation time and elapsed time are the columns offered for sorting.
        QueryWrapperUtils.wrapperSort(
                null,
                SysLogEntity.class, queryWrapper, searchDTO,
                null,
                SysLogEntity::getCreateDate, SysLogEntity::getElapsedTime
        );
        return pageWithDp(searchDTO, queryWrapper);
    }

    /**
     * 将字符串转换成date类型
     *
     * @param date 待转换的时间字符串
     * @return 转换成功的日期对象，如果传入的字符串为空，则返回null
     */
    private Date parseDate(String date) {
        // Only a blank string gives null. Any other input must match yyyy-MM-dd HH:mm:ss, to the
        // second, for hutool's DateUtil to parse it.
        if (StringUtils.isNotBlank(date)) {
            return DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss");
        }
        return null;
    }

    /**
     * Each bound is optional. With both blank, no time condition is added, so deleteWithDp
     * receives a wrapper with no conditions.
     */
    @Override
    public void deleteByDate(String start, String end) {
        LambdaQueryWrapper<SysLogEntity> queryWrapper = new LambdaQueryWrapper<>();
        // 对时间区间进行过滤
        Date startDate = parseDate(start);
        queryWrapper.ge(startDate != null, SysLogEntity::getCreateDate, startDate);
        Date endDate = parseDate(end);
        queryWrapper.le(endDate != null, SysLogEntity::getCreateDate, endDate);
        deleteWithDp(queryWrapper);
    }
}
