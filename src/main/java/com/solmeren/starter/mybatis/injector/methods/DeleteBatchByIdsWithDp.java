/*
 * Reuses the MyBatis-Plus batch delete by ids SQL, registering it under the mapper method name
 * deleteBatchIdsWithDp.
 */
package com.solmeren.starter.mybatis.injector.methods;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.DeleteBatchByIds;

public class DeleteBatchByIdsWithDp extends DeleteBatchByIds {

    @Override
    public String getMethod(SqlMethod sqlMethod) {
        return "deleteBatchIdsWithDp";
    }
}
