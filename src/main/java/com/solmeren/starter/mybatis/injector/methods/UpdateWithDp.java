/*
 * Reuses the MyBatis-Plus wrapper-based update SQL without change and registers it as the mapper
 * method updateWithDp.
 */
package com.solmeren.starter.mybatis.injector.methods;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.Update;

/**
 * <p>
 * 根据 whereEntity 条件，更新记录
 * </p>
 *
 */
public class UpdateWithDp extends Update {

    @Override
    public String getMethod(SqlMethod sqlMethod) {
        return "updateWithDp";
    }
}
