package com.solmeren.starter.common.mybatis.parser;

import com.baomidou.mybatisplus.extension.plugins.pagination.optimize.JsqlParserCountOptimize;

/**
 * The count parser of the pagination: a bean of this type, where one is defined, replaces the
 * interceptor's own (SysMyBatisPlusBeanConfig).
 */
public class UdalCountSqlParser extends JsqlParserCountOptimize {
}
