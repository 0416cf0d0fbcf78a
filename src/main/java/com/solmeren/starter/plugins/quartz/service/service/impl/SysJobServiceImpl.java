/*
 * Keeps job rows in the database and their Quartz scheduler entries in step. Add and update
 * validate the entity by job type, write the row and then push the job to the scheduler through
 * JobUtils. Delete removes the scheduler entry before the row. Pause and resume call the scheduler
 * first and then write the status column: 1 after pause, and 0 after resume and on add. Methods
 * marked @Transactional roll back their database work on any exception.
 */
package com.solmeren.starter.plugins.quartz.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.entity.SuperEntity;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.plugins.quartz.service.dao.SysJobDao;
import com.solmeren.starter.plugins.quartz.service.dto.SysJobSearchDTO;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;
import com.solmeren.starter.plugins.quartz.service.group.FunctionValidatorGroup;
import com.solmeren.starter.plugins.quartz.service.group.HttpValidatorGroup;
import com.solmeren.starter.plugins.quartz.service.group.JavaBeanValidatorGroup;
import com.solmeren.starter.plugins.quartz.service.group.SpringBeanValidatorGroup;
import com.solmeren.starter.plugins.quartz.service.service.ISysJobService;
import com.solmeren.starter.plugins.quartz.service.uitls.JobUtils;

import java.util.Date;

import javax.annotation.Resource;

import org.quartz.Scheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysJobService", havingValue = "SysJobServiceImpl", matchIfMissing = true)
public class SysJobServiceImpl extends ServiceImpl<SysJobDao, SysJobEntity> implements ISysJobService {

    private static final Logger log = LoggerFactory.getLogger(SysJobServiceImpl.class);

    /**
     * The Quartz scheduler is injected here; every scheduler action in this class passes it to a
     * JobUtils method.
     */
    @Resource
    private Scheduler scheduler;


    @Override
    public PageVO<SysJobEntity> getPage(SysJobSearchDTO jobSearchDTO) {
        LambdaQueryWrapper<SysJobEntity> queryWrapper = QueryWrapperUtils.wrapperLike(new LambdaQueryWrapper<>(), jobSearchDTO.getSearchKey(),
                SysJobEntity::getClassName,
                SysJobEntity::getBeanName,
                SysJobEntity::getHttpUrl,
                SysJobEntity::getMethodName,
                SysJobEntity::getRemark);
        // Type is compared exactly, and only when given, so a null type lists jobs of every type.
        if (jobSearchDTO.getType() != null) {
            queryWrapper.eq(SysJobEntity::getType, jobSearchDTO.getType());
        }
        QueryWrapperUtils.wrapperSort(null, SysJobEntity.class, queryWrapper, jobSearchDTO, null,
                SuperEntity::getCreateDate, SysJobEntity::getRemark,
                SysJobEntity::getMethodName, SuperEntity::getCreateBy);
        return this.pageWithDp(jobSearchDTO, queryWrapper);
    }

    /**
     * 对实体进行基础校验
     */
    private void validate(SysJobEntity scheduleJob) {
        // The job type selects which validation group's constraints are checked; a null or
        // unrecognised type matches no branch, and the entity goes on without group validation.
        Integer type = scheduleJob.getType();
        if (GlobalConst.Schedule.Type.JAVA_BEAN.equals(type)) {
            ValidatorUtils.validateEntity(scheduleJob, JavaBeanValidatorGroup.class);
        } else if (GlobalConst.Schedule.Type.SPRING_BEAN.equals(type)) {
            ValidatorUtils.validateEntity(scheduleJob, SpringBeanValidatorGroup.class);
        } else if (GlobalConst.Schedule.Type.HTTP.equals(type)) {
            ValidatorUtils.validateEntity(scheduleJob, HttpValidatorGroup.class);
        } else if (GlobalConst.Schedule.Type.FUNCTION.equals(type)) {
            ValidatorUtils.validateEntity(scheduleJob, FunctionValidatorGroup.class);
        }
       
    }

    /**
     * 添加任务
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(SysJobEntity scheduleJob) {
        this.validate(scheduleJob);

        // New jobs always start with status 0, the same value resume writes, whatever status the
        // caller sent.
        scheduleJob.setStatus(0);
        scheduleJob.setCreateDate(new Date());
        // Saving before scheduling means a failure in createScheduleJob rolls the insert back
        // through the transaction.
        this.save(scheduleJob);
        JobUtils.createScheduleJob(scheduler, scheduleJob);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(SysJobEntity scheduleJob) {
        this.validate(scheduleJob);
        scheduleJob.setUpdateDate(new Date());
        this.updateByIdWithDp(scheduleJob);
        // Re-reads the row after the update so the scheduler is rebuilt from the stored values,
        // not only from the caller's object.
        SysJobEntity jobEntity = this.getByIdWithDp(scheduleJob.getId());
        JobUtils.updateScheduleJob(scheduler, jobEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteById(String id) {
        JobUtils.deleteScheduleJob(scheduler, id);
        this.deleteByIdWithDp(id);
    }

    @Override
    public int updateBatch(String jobId, int status) {
        LambdaUpdateWrapper<SysJobEntity> updateWrapper = new LambdaUpdateWrapper<>();
        // Only the status column of the row with this id is changed, through an update wrapper,
        // without loading the entity.
        updateWrapper.eq(SysJobEntity::getId, jobId)
                .set(SysJobEntity::getStatus, status);
        this.updateWithDp(updateWrapper);
        return 0;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void start(String id) {
        // Loads the stored row and hands it to JobUtils.run; unlike pause and resume, no status is
        // written here.
        SysJobEntity jobEntity = this.getByIdWithDp(id);
        JobUtils.run(scheduler, jobEntity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void pause(String id) {
        JobUtils.pauseJob(scheduler, id);
        // Status 1 marks the job paused; it is written only after pauseJob returns, so an
        // exception from the scheduler leaves the status unchanged.
        this.updateBatch(id, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void run(String id) {
        JobUtils.resumeJob(scheduler, id);
        // Resume writes status 0, the value add also uses, only after the scheduler call returns.
        this.updateBatch(id, 0);
    }
}
