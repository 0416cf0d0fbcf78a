/*
 * Lists an entity's database column names from MyBatis-Plus table metadata and caches the list per
 * entity class.
 */
package com.solmeren.starter.core.service.impl;

import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.solmeren.starter.core.service.ITableService;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * 数据库表相关信息获取
 *  基于com.baomidou.mybatisplus.core.metadata.TableInfoHelper
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ITableService", havingValue = "TableServiceImpl", matchIfMissing = true)
public class TableServiceImpl implements ITableService {

	private static final Logger log = LoggerFactory.getLogger(TableServiceImpl.class);

	/**
	 * Shared across instances and threads; entries are never removed, so each class is resolved
	 * once per process.
	 */
	private static final Map<Class, List<String>> COLUMN_MAP = Maps.newConcurrentMap();

	/**
	 * 获取指定实体的字段信息
	 */
	@Override
	public List<String> getColumnList(Class entityClazz) {
		// The lookup runs only on the first request for a class; callers receive the cached list
		// itself, so changing it changes later results.
		return COLUMN_MAP.computeIfAbsent(entityClazz, k -> {
			log.info("获取实体 {} 的列名", entityClazz.getName());
			TableInfo table = TableInfoHelper.getTableInfo(entityClazz);
			List<String> columnList = Lists.newArrayList();
			//主键的字段名
			columnList.add(table.getKeyColumn());
			//其他字段的字段名
			for (TableFieldInfo field : table.getFieldList()) {
				// Key column first, then the field columns in metadata order, e.g. [id, name,
				// status].
				columnList.add(field.getColumn());
			}
			log.info("获取实体 {} 的列名为: {}", entityClazz.getName(), Joiner.on(",").join(columnList));
			return columnList;
		});
	}
}
