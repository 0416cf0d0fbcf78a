package com.solmeren.starter.core.service;

import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.mybatis.service.ISuperService;
import java.util.List;

public interface ISysDataRuleService extends ISuperService<SysMenuEntity> {

    /**
     * appends the current data rule to the WHERE of a *WithDp statement
     */
    String appendDataRuleSql(String sql, String methodName);

    String generateDataRuleSql(String dataRuleCode);

    String generateDataRuleSql();

    List<SysMenuEntity> getDataRuleList(String userId, String ruleCode);
}
