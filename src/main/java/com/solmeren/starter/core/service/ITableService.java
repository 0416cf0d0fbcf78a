package com.solmeren.starter.core.service;

import java.util.List;

public interface ITableService {

    /**
     * the column names of an entity's table, key first
     */
    List<String> getColumnList(Class entityClazz);
}
