/*
 * Reuses the MyBatis-Plus paged entity query SQL, registering it as the mapper method
 * selectPageWithDp.
 */
package com.solmeren.starter.mybatis.injector.methods;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.methods.SelectPage;

public class SelectPageWithDp extends SelectPage {

    @Override
    public String getMethod(SqlMethod sqlMethod) {
        return "selectPageWithDp";
    }
}
