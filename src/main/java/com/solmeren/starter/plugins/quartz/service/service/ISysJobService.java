/*
 * Declares the job service contract, which keeps stored job rows and their scheduler entries in
 * step: searching and editing jobs, and starting, pausing or resuming them by id.
 */
package com.solmeren.starter.plugins.quartz.service.service;

import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import com.solmeren.starter.plugins.quartz.service.dto.SysJobSearchDTO;
import com.solmeren.starter.plugins.quartz.service.entity.SysJobEntity;

public interface ISysJobService extends ISuperService<SysJobEntity> {

    PageVO<SysJobEntity> getPage(SysJobSearchDTO jobSearchDTO);

    void add(SysJobEntity scheduleJob);

    void update(SysJobEntity scheduleJob);

    void deleteById(String id);
    
    /**
     * Sets the status column of the single job whose id matches jobId.
     */
    int updateBatch(String jobId, int status);
    
    void start(String id);

    void pause(String id);

    void run(String id);

}
