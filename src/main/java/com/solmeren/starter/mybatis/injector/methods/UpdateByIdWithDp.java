/*
 * Reuses the MyBatis-Plus update by id SQL without change and registers it as the mapper method
 * updateByIdWithDp.
 */
package com.solmeren.starter.mybatis.injector.methods;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.UpdateById;

/**
 * <p>
 * 根据 ID 选择修改
 * </p>
 *
 */
public class UpdateByIdWithDp extends UpdateById {

    @Override
    public String getMethod(SqlMethod sqlMethod) {
        return "updateByIdWithDp";
    }
}
