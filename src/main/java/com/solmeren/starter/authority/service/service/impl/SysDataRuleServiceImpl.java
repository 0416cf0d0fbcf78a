/*
 * Builds row-level data-permission SQL for the logged-in user and merges it into the WHERE clause
 * of SELECT, UPDATE and DELETE statements. generateDataRuleSql() reads the current rule code from
 * UserUtils, and generateDataRuleSql(code) turns the matching SysMenuEntity rule into a condition:
 * an empty string for "all", script output for "groovy", otherwise the column, an operator and the
 * value with its #{...} placeholders filled. appendDataRuleSql parses the incoming SQL with
 * JSqlParser and ANDs that condition onto the existing WHERE. The user, org and data-rule lookups
 * all depend on the current request's user context.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.autoconfigure.MybatisPlusProperties;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.GroovyUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.core.dao.SysMenuDao;
import com.solmeren.starter.core.service.ISysDataRuleService;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.service.ITableService;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Registered as the ISysDataRuleService bean when gc.starter.component.ISysDataRuleService is
 * unset or equals SysDataRuleServiceImpl.
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component",name = "ISysDataRuleService",havingValue = "SysDataRuleServiceImpl",matchIfMissing = true)
public class SysDataRuleServiceImpl extends ServiceImpl<SysMenuDao, SysMenuEntity> implements ISysDataRuleService {

    private static final Logger log = LoggerFactory.getLogger(SysDataRuleServiceImpl.class);

    @Resource
    private ISysUserService userService;

    @Resource
    private ITableService tableService;

    @Resource
    private ISysOrgService orgService;

    @Autowired
    private MybatisPlusProperties mybatisPlusProperties;

    @Resource
    private GlobalConfig globalConfig;

    /**
     * Set once in initBean; parseSql reads its id type to decide whether ids are quoted, so it
     * must not be called before initialization.
     */
    private com.baomidou.mybatisplus.core.config.GlobalConfig.DbConfig dbConfig;

    @PostConstruct
    public void initBean() {
        dbConfig = mybatisPlusProperties.getGlobalConfig().getDbConfig();
    }

    /**
     * 获取SQL语句 如果有数据规则，则在原有SQL基础上追加
     */
    @Override
    public String appendDataRuleSql(String sql, String methodName) {
        // A blank rule ("all") means no restriction, so the SQL is returned untouched without
        // parsing.
        String dataRuleSql = generateDataRuleSql();
        if (StringUtils.isBlank(dataRuleSql)) {
            return sql;
        }
        String originalSql = sql;
        try {
            // Statement types other than Select, Update and Delete (such as INSERT) pass through
            // the branches below and come back unchanged.
            Statement statement = CCJSqlParserUtil.parse(sql);
            if (statement instanceof Select) {
                Select select = (Select) statement;
                // Only a plain single SELECT is handled; a union body makes this cast throw, which
                // the catch below turns into a GlobalException.
                PlainSelect plainSelect = (PlainSelect) select.getSelectBody();

                Expression originalWhere = plainSelect.getWhere();
                if (originalWhere == null) {
                    Expression where = CCJSqlParserUtil.parseCondExpression(dataRuleSql);
                    plainSelect.setWhere(where);
                } else {
                    String originalWhereSql = originalWhere.toString();
                    // The existing condition is rendered back to text and reparsed together with
                    // the rule, e.g. "del_flag = 0" plus "org_id = '5'" becomes "del_flag = 0 AND
                    // org_id = '5'".
                    Expression where = CCJSqlParserUtil.parseCondExpression(originalWhereSql + " AND " + dataRuleSql);
                    plainSelect.setWhere(where);
                }

                sql = select.toString();
            } else if (statement instanceof Update) {
                Update update = (Update) statement;
                Expression originalWhere = update.getWhere();
                if (originalWhere == null) {
                    Expression where = CCJSqlParserUtil.parseCondExpression(dataRuleSql);
                    update.setWhere(where);
                } else {
                    String originalWhereSql = originalWhere.toString();
                    Expression where = CCJSqlParserUtil.parseCondExpression(originalWhereSql + " AND " + dataRuleSql);
                    update.setWhere(where);
                }
                sql = update.toString();
            } else if (statement instanceof Delete) {
                Delete delete = (Delete) statement;
                Expression originalWhere = delete.getWhere();
                if (originalWhere == null) {
                    Expression where = CCJSqlParserUtil.parseCondExpression(dataRuleSql);
                    delete.setWhere(where);
                } else {
                    String originalWhereSql = originalWhere.toString();
                    Expression where = CCJSqlParserUtil.parseCondExpression(originalWhereSql + " AND " + dataRuleSql);
                    delete.setWhere(where);
                }
                sql = delete.toString();
            }

        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
            // Any parse, cast or rule failure surfaces to callers only as this generic
            // GlobalException; the details go to the error log.
            throw new GlobalException("数据规则解析失败");
        }
        log.debug("数据规则替换SQL 将 {} 替换为 {}", originalSql, sql);
        return sql;
    }

    /**
     * 解析并拿到数据权限规则SQL
     */
    @Override
    public String generateDataRuleSql(String dataRuleCode) {
        // 不管怎么样，都需要先取出用户信息
        CurrentUserBase user = UserUtils.getCurrentUser(false);
        if (user == null) {
            throw new GlobalException("用户未登录，数据规则不可用");
        }

        //当前登录用户
        SysUserEntity userEntity = userService.getById(user.getId());

        SysMenuEntity dataRule = UserUtils.getCurrentDataRule(dataRuleCode);

        if (dataRule == null) {
            throw new GlobalException("未授权数据规则，无权访问");
        }

        //如果是不限制，直接返回
        if ("all".equals(dataRule.getRuleCondition())) {
            log.debug("当前用户的数据规则:{} 是不限制");
            return "";
        }

        // Placeholder substitution is written onto this converted object, so later branches read
        // the filled value from dataRuleFill.
        SysMenuEntity dataRuleFill = BeanConvertUtils.convert(dataRule, SysMenuEntity.class);

        String ruleValue = dataRuleFill.getRuleValue();

        // Groovy rules skip placeholder filling and operator mapping; the script receives the
        // loaded SysUserEntity as currentUser and its result's toString() is used as the whole
        // condition.
        if ("groovy".equals(dataRuleFill.getRuleCondition())) {
            HashMap<String, Object> params = Maps.newHashMap();
            params.put("currentUser", userEntity);
            Object result = GroovyUtils.run(ruleValue, params);
            if (result == null) {
                throw new GlobalException("数据规则脚本执行有误，没有正确返回SQL");
            }
            return result.toString();
        }

        log.info("数据规则原始: {}", dataRuleFill.getRuleValue());
        // Collects the raw text of every #{...} token; null means none were found. Names that
        // match none of the branches below are left in the rule text as they are.
        String[] varArr = StringUtils.substringsBetween(ruleValue, "#{", "}");
        if (varArr != null) {
            for (String varNameStr : varArr) {
                // The name is trimmed for matching, but replacement uses the untrimmed token, so
                // "#{ currentUser.id }" is replaced including its spaces.
                String varName = varNameStr.trim();
                if (varName.indexOf("currentUser.") != -1) {
                    String fieldName = StringUtils.substringAfter(varName, "currentUser.");
                    try {
                        // Reads a single bean property by name from the user entity, e.g.
                        // currentUser.orgId reads getOrgId(); a null value is thrown inside the
                        // try and so is reported as the generic fill failure.
                        Object value = PropertyUtils.getSimpleProperty(userEntity, fieldName);
                        if (value == null) {
                            throw new GlobalException(String.format("数据规则 %s 值为空", varNameStr));
                        }
                        // The value is escaped but not quoted, so the rule text must supply quotes
                        // itself: "'#{currentUser.id}'" with id u'1 becomes 'u''1'.
                        ruleValue = ruleValue.replace("#{" + varNameStr + "}", escapeSqlValue(value.toString()));
                    } catch (Exception e) {
                        log.error("填写数据规则值中的变量:{} 失败,{}", varName, ExceptionUtils.getStackTrace(e));
                        throw new GlobalException("数据规则值填充失败");
                    }
                } else if (varName.equals("org_and_children")) {
                    // The org id comes from the session user, while currentUser.* values come from
                    // the entity reloaded via userService.
                    SysOrgEntity org = orgService.getById(user.getOrgId());
                    if (org == null) {
                        throw new GlobalException(String.format("用户所属行政机构(%s)不存在", user.getOrgId()));
                    }
                    // 自己和孩子
                    String appendSql = MessageFormat.format("SELECT id FROM gc_org WHERE del_flag = 0 AND ( ids like ''{0}%'' OR id = {1} )", escapeSqlValue(org.getIds() + "."), parseSql(user.getOrgId()));
                    ruleValue = ruleValue.replace("#{" + varNameStr + "}", appendSql);
                } else if (varName.equals("org_children")) {
                    // 自己的所有孩子
                    SysOrgEntity org = orgService.getById(user.getOrgId());
                    if (org == null) {
                        throw new GlobalException(String.format("用户所属行政机构(%s)不存在", user.getOrgId()));
                    }
                    // Same prefix match as above without the id = clause, so only descendants
                    // match, not the user's own org.
                    String appendSql = MessageFormat.format("SELECT id FROM gc_org WHERE del_flag = 0 AND ids like ''{0}%'' ", escapeSqlValue(org.getIds() + "."));
                    ruleValue = ruleValue.replace("#{" + varNameStr + "}", appendSql);
                } else if (varName.equals("business_org_with_admin_org")) {
                    // Type values are passed as strings, so they appear unquoted as 1 and 3; the
                    // user id goes through parseSql and is quoted unless ids are AUTO.
                    String appendSql = MessageFormat.format("SELECT org_id FROM gc_user_org WHERE del_flag = 0 AND (type = {0} OR type = {1}) AND user_id = {2}", "1", "3", parseSql(user.getId()));
                    ruleValue = ruleValue.replace("#{" + varNameStr + "}", appendSql);
                } else if (varName.equals("business_org_without_admin_org")) {
                    String appendSql = MessageFormat.format("SELECT org_id FROM gc_user_org WHERE del_flag = 0 AND type = {0}  AND user_id = {1}", "1", parseSql(user.getId()));
                    ruleValue = ruleValue.replace("#{" + varNameStr + "}", appendSql);
                }
            }
        }
        dataRuleFill.setRuleValue(ruleValue);

        String dataRuleSql = "";
        // Maps the condition code to an operator around the filled value, e.g. column create_by,
        // code "eq", value "'u1'" gives create_by = 'u1'.
        if ("gt".equals(dataRuleFill.getRuleCondition())) {
            dataRuleSql = dataRuleFill.getRuleColumn() + " > " + dataRuleFill.getRuleValue();
        } else if ("ge".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " >= " + dataRuleFill.getRuleValue();
        } else if ("lt".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " < " + dataRuleFill.getRuleValue();
        } else if ("le".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " <= " + dataRuleFill.getRuleValue();
        } else if ("eq".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " = " + dataRuleFill.getRuleValue();
        } else if ("ne".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " <> " + dataRuleFill.getRuleValue();
        } else if ("in".equals(dataRule.getRuleCondition())) {
            // The value is wrapped in parentheses, so it can be a list like "'a','b'" or a
            // subquery produced by the org placeholders.
            dataRuleSql = dataRule.getRuleColumn() + " in ( " + dataRuleFill.getRuleValue() + " ) ";
        } else if ("not_in".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " not in ( " + dataRuleFill.getRuleValue() + " ) ";
        } else if ("like".equals(dataRule.getRuleCondition())) {
            // The value is wrapped in %...% inside quotes; left_like and right_like put % on only
            // one side.
            dataRuleSql = dataRule.getRuleColumn() + " like '%" + dataRuleFill.getRuleValue() + "%'";
        } else if ("left_like".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " like '%" + dataRuleFill.getRuleValue() + "'";
        } else if ("right_like".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRule.getRuleColumn() + " like '" + dataRuleFill.getRuleValue() + "%'";
        } else if ("sql".equals(dataRule.getRuleCondition())) {
            // The "sql" code uses the filled value as a complete condition.
            dataRuleSql = dataRuleFill.getRuleValue();
        } else if ("all".equals(dataRule.getRuleCondition())) {

        } else if ("groovy".equals(dataRule.getRuleCondition())) {
            dataRuleSql = dataRuleFill.getRuleValue();
        }
        log.info("数据规则填充后: {}", dataRuleSql);
        // An unrecognised condition code leaves the result empty, which appendDataRuleSql treats
        // as no restriction.
        return dataRuleSql;
    }

    @Override
    public String generateDataRuleSql() {
        // The rule code is taken from the current request context; methods that apply data rules
        // need an API that declares one.
        String dataRuleCode = UserUtils.getCurrentDataRuleCode();
        if (StringUtils.isBlank(dataRuleCode)) {
            log.error("如果API 接口上没有注明数据规则注解，请不要使用WithDp结尾的方法");
            throw new GlobalException("操作非法，API接口上未配置数据规则");
        }
        return generateDataRuleSql(dataRuleCode);
    }

    /**
     * Formats an id as a SQL literal: with IdType.AUTO ids are numeric and inserted raw (5 stays
     * 5); any other id type is escaped and single-quoted (abc becomes 'abc').
     */
    private String parseSql(String columnValue) {
        IdType idType = dbConfig.getIdType();
        if (idType == IdType.AUTO) {
            return columnValue;
        }
        return "'" + escapeSqlValue(columnValue) + "'";
    }

    /**
     * Doubles backslashes and single quotes so a value stays inside a quoted literal, e.g. O'Brien
     * becomes O''Brien and a\b becomes a\\b; null passes through as null.
     */
    private String escapeSqlValue(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 解析出table name
     */
    private String parseTableName(String sql) {
        Statement statement = null;
        try {
            statement = CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e) {
            log.error(ExceptionUtils.getStackTrace(e));
            throw new GlobalException("表名解析失败");
        }
        TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
        List<String> tableNameList = tablesNamesFinder.getTableList(statement);
        if (tableNameList.size() == 0) {
            throw new GlobalException(String.format("未解析出表名(%s)", sql));
        } else if (tableNameList.size() > 1) {
            log.error("SQL({})解析出来多个表名，该数据权限只针对单表", sql);
            throw new GlobalException("数据权限使用不规范");
        }
        return tableNameList.get(0);
    }

    @Override
    public List<SysMenuEntity> getDataRuleList(String userId, String ruleCode) {
        // Passes the entity's column names and this module's code to the mapper, which selects the
        // rules for the given user and rule code.
        List<String> columnList = tableService.getColumnList(SysMenuEntity.class);
        String moduleCode = globalConfig.getModule().getModuleCode();
        return baseMapper.getDataRuleList(userId, ruleCode, columnList, moduleCode);
    }

    public static void main(String[] args) throws JSQLParserException {
        // Parses a sample condition and prints its normalised text, showing how JSqlParser renders
        // a combined WHERE.
        Expression where = CCJSqlParserUtil.parseCondExpression("DEL_FLAG = 0 AND (ORG_ID = ?) AND org_id in ( 'xx' ) ");
        System.out.println(where.toString());
    }

}
