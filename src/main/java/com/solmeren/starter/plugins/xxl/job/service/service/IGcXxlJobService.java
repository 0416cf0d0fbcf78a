/*
 * Groups the calls by executor, job and run log; in GcXxlJobServiceImpl each JSONObject method is
 * one form POST to the admin, while the List and boolean methods query the admin's tables
 * directly.
 */
package com.solmeren.starter.plugins.xxl.job.service.service;

import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobCodeDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobGroupDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobGroupSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoNextDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobInfoTriggerDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogCatDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogClearDTO;
import com.solmeren.starter.plugins.xxl.job.common.dto.XxlJobLogSearchDTO;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobCodeEntity;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobGroupEntity;
import com.solmeren.starter.plugins.xxl.job.common.entity.XxlJobInfoEntity;

import java.util.List;

import org.json.JSONObject;

/**
 * The xxl-job admin server's executors, jobs and run logs. The JSONObject answers are the admin's own JSON:
 * {code, msg, content} or, for a page, {recordsTotal, recordsFiltered, data}.
 */
public interface IGcXxlJobService {

    /**
     * Pages by the search's current and size, and its searchKey filters by executor title.
     */
    JSONObject jobGroupPage(XxlJobGroupSearchDTO searchDTO);

    JSONObject getJobGroupById(String id);

    JSONObject saveJobGroup(XxlJobGroupDTO dto);

    JSONObject updateJobGroup(XxlJobGroupDTO dto);

    JSONObject removeJobGroup(String id);

    /**
     * Every executor row, ordered by appname, then title, then id.
     */
    List<XxlJobGroupEntity> getAllJobGroup();

    /**
     * @return true when another executor has the appname or the title
     */
    boolean checkJobGroupRepeat(XxlJobGroupDTO dto);

    /**
     * Its searchKey filters by job description.
     */
    JSONObject jobInfoPage(XxlJobInfoSearchDTO searchDTO);

    JSONObject saveJobInfo(XxlJobInfoDTO dto);

    JSONObject updateJobInfo(XxlJobInfoDTO dto);

    JSONObject removeJobInfo(String id);

    JSONObject startJobInfo(String id);

    JSONObject stopJobInfo(String id);

    JSONObject triggerJobInfo(XxlJobInfoTriggerDTO dto);

    JSONObject nextTriggerTime(XxlJobInfoNextDTO dto);

    /**
     * Takes an executor id and answers the admin's JSON of that executor's jobs.
     */
    JSONObject getJobsByGroup(String id);

    /**
     * Saved code versions of the job whose id the DTO carries, newest first.
     */
    List<XxlJobCodeEntity> getJobCodeVersions(XxlJobCodeDTO dto);

    JSONObject saveJobCode(XxlJobCodeDTO dto);

    /**
     * Every job row, ordered by id.
     */
    List<XxlJobInfoEntity> getAllJobs();

    /**
     * @return true when another job has the description
     */
    boolean checkJobInfoRepeat(XxlJobInfoDTO dto);

    /**
     * Pages the run logs; a null executor, job or state filter is sent as its match-all value.
     */
    JSONObject jobLogPage(XxlJobLogSearchDTO searchDTO);

    JSONObject clearLog(XxlJobLogClearDTO dto);

    /**
     * Takes the id of a run log, not of a job.
     */
    JSONObject logKill(String id);

    JSONObject logDetailCat(XxlJobLogCatDTO dto);
}
