package com.solmeren.starter.common.mybatis.utils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.dto.SortField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.reflection.property.PropertyNamer;

/**
 * The query helpers: mybatis.utils.QueryWrapperUtils' wrapperLike forms, and the sort of a SearchDTO over the fields that the
 * caller allows.
 */
public class QueryWrapperUtils extends com.solmeren.starter.mybatis.utils.QueryWrapperUtils {

    /**
     * Orders the wrapper by the sort fields of the search that are among the fields allowed, or by
     * defaultSort when the search names none. The alias is the caller's name of the list: the
     * wrapper sorts its own table, whose columns take no alias.
     */
    public static <T> LambdaQueryWrapper<T> wrapperSort(String alias, Class<T> clazz, LambdaQueryWrapper<T> queryWrapper, SearchDTO searchDTO,
                                                        SortField defaultSort, SFunction<T, ?>... fieldNames) {
        for (SortField sortField : sortFields(searchDTO, defaultSort)) {
            for (SFunction<T, ?> fieldName : fieldNames) {
                if (property(fieldName).equals(sortField.getField())) {
                    queryWrapper.orderBy(true, !"desc".equalsIgnoreCase(sortField.getOrder()), fieldName);
                }
            }
        }
        return queryWrapper;
    }

    /**
     * The sort fields of the search that are among the fields allowed, with their columns, for the
     * ORDER BY of SQL written by hand.
     */
    public static <T> List<SortField> getSortFieldList(Class<T> clazz, SearchDTO searchDTO, SortField defaultSort, SFunction<T, ?>... fieldNames) {
        List<SortField> list = new ArrayList<>();
        for (SortField sortField : sortFields(searchDTO, defaultSort)) {
            for (SFunction<T, ?> fieldName : fieldNames) {
                String property = property(fieldName);
                if (property.equals(sortField.getField())) {
                    SortField field = new SortField();
                    field.setField(property);
                    field.setOrder("desc".equalsIgnoreCase(sortField.getOrder()) ? "desc" : "asc");
                    field.setColumn(TableInfoHelper.getTableInfo(clazz).getFieldList().stream()
                            .filter(f -> f.getProperty().equals(property)).findFirst()
                            .map(f -> f.getColumn()).orElse(StringUtils.EMPTY));
                    if (StringUtils.isNotBlank(field.getColumn())) {
                        list.add(field);
                    }
                }
            }
        }
        return list;
    }

    private static List<SortField> sortFields(SearchDTO searchDTO, SortField defaultSort) {
        if (searchDTO.getSortFieldList() != null && !searchDTO.getSortFieldList().isEmpty()) {
            return searchDTO.getSortFieldList();
        }
        return defaultSort == null ? Collections.emptyList() : Collections.singletonList(defaultSort);
    }

    private static String property(SFunction<?, ?> fieldName) {
        return PropertyNamer.methodToProperty(LambdaUtils.resolve(fieldName).getImplMethodName());
    }
}
