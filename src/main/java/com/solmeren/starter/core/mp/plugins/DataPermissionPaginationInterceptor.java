package com.solmeren.starter.core.mp.plugins;

import com.baomidou.mybatisplus.core.toolkit.PluginUtils;
import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.core.service.ISysDataRuleService;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;

/**
 * The pagination of MyBatis-Plus, whose count of a *WithDp page carries the data rule: the SQL of
 * such a statement takes the rule before the count and the limit are made from it.
 */
@Intercepts({@Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})})
public class DataPermissionPaginationInterceptor extends PaginationInterceptor {

    private static final String DATA_RULE_SUFFIX = "WithDp";

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        StatementHandler statementHandler = PluginUtils.realTarget(invocation.getTarget());
        MetaObject metaObject = SystemMetaObject.forObject(statementHandler);
        MappedStatement mappedStatement = (MappedStatement) metaObject.getValue("delegate.mappedStatement");
        String id = mappedStatement.getId();
        if (id.endsWith(DATA_RULE_SUFFIX)) {
            String sql = (String) metaObject.getValue("delegate.boundSql.sql");
            metaObject.setValue("delegate.boundSql.sql", appendDataRuleSql(sql, id.substring(id.lastIndexOf('.') + 1)));
        }
        return super.intercept(invocation);
    }

    /**
     * The SQL of a *WithDp statement with the data rule of the current API (ISysDataRuleService.appendDataRuleSql);
     * outside an API that declares one (@DataRulePermission), the statement keeps its plain form.
     */
    protected String appendDataRuleSql(String sql, String methodName) {
        if (StringUtils.isBlank(UserUtils.getCurrentDataRuleCode())) {
            return sql;
        }
        return SpringContextUtils.getBean(ISysDataRuleService.class).appendDataRuleSql(sql, methodName);
    }
}
