/*
 * Reuses the MyBatis-Plus delete by id SQL unchanged, registering it as the mapper method
 * deleteByIdWithDp.
 */
package com.solmeren.starter.mybatis.injector.methods;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.DeleteById;

public class DeleteByIdWithDp extends DeleteById {

    @Override
    public String getMethod(SqlMethod sqlMethod) {
        return "deleteByIdWithDp";
    }
}
