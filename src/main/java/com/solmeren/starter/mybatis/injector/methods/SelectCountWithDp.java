/*
 * Reuses the MyBatis-Plus count query SQL without change and registers it as the mapper method
 * selectCountWithDp.
 */
package com.solmeren.starter.mybatis.injector.methods;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.SelectCount;

/**
 * <p>
 * 查询满足条件总记录数
 * </p>
 *
 */
public class SelectCountWithDp extends SelectCount {
    @Override
    public String getMethod(SqlMethod sqlMethod) {
        return "selectCountWithDp";
    }
}
