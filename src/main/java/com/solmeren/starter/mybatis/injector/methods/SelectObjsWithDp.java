/*
 * Reuses the MyBatis-Plus first-column query SQL without change and registers it as the mapper
 * method selectObjsWithDp.
 */
package com.solmeren.starter.mybatis.injector.methods;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.SelectObjs;

/**
 * <p>
 * 查询满足条件所有数据id
 * </p>
 *
 */
public class SelectObjsWithDp extends SelectObjs {
    @Override
    public String getMethod(SqlMethod sqlMethod) {
        return "selectObjsWithDp";
    }
}
