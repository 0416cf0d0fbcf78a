/*
 * Adds keyword search to MyBatis-Plus query wrappers: the search text is split on spaces, and each
 * non-blank word adds one AND-ed nested group that matches rows where any listed field or column
 * contains that word. Both overloads change the wrapper they are given and return that same
 * instance.
 */
package com.solmeren.starter.mybatis.utils;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import org.apache.commons.lang3.StringUtils;

public class QueryWrapperUtils {

    /**
     * With fields name and code and searchKey "ab cd", two groups are added: (name like ab or code
     * like ab) and (name like cd or code like cd).
     */
    public static <T> LambdaQueryWrapper<T> wrapperLike(LambdaQueryWrapper<T> queryWrapper, String searchKey, SFunction<T, ?> ... fieldNames) {
        if (fieldNames == null || fieldNames.length == 0 || StringUtils.isBlank(searchKey)) {
            return queryWrapper;
        }
        // Repeated spaces give empty entries, which the blank check below skips.
        String[] searchKeyArr = searchKey.split(" ");
        for (String key : searchKeyArr) {
            if (!StringUtils.isBlank(key)) {
                queryWrapper.and(wrapper-> {
                    for (int i = 0; i < fieldNames.length; i++) {
                        if (!StringUtils.isBlank(key)) {
                            wrapper.or().like(fieldNames[i], key);
                        }
                    }
                });
            }
        }
        return queryWrapper;
    }

    public static <T> QueryWrapper wrapperLike(QueryWrapper<T> ew, String searchKey, String ... columNames) {
        if (columNames == null || columNames.length == 0) {
            return ew;
        }
        if (StringUtils.isNotBlank(searchKey)) {
            String[] searchKeyArr = searchKey.split(" ");
            for (String key : searchKeyArr) {
                if (!StringUtils.isBlank(key)) {
                    ew.and(wrapper -> {
                        for (int i = 0; i < columNames.length; i++) {
                            String column = columNames[i];
                            // The condition flag is always true here, since blank words were
                            // skipped above.
                            wrapper.or().like(StringUtils.isNotBlank(key),
                                    column, key);
                        }
                    });
                }
            }

        }
        return ew;
    }

}
