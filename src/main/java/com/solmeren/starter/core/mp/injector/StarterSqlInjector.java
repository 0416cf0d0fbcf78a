/*
 * Builds the statement list that MyBatis-Plus injects into a mapper. Every mapper gets
 * DefaultSqlInjector's list, and an interface assignable to BaseDao also gets the data-rule
 * variants, appended after the defaults. DataPermissionPaginationInterceptor rewrites only
 * statements whose id ends in WithDp, so these variants are narrowed by the data rule only while
 * their ids keep that suffix.
 */
package com.solmeren.starter.core.mp.injector;

import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.solmeren.starter.common.mybatis.dao.BaseDao;
import com.solmeren.starter.mybatis.injector.methods.DeleteBatchByIdsWithDp;
import com.solmeren.starter.mybatis.injector.methods.DeleteByIdWithDp;
import com.solmeren.starter.mybatis.injector.methods.DeleteByMapWithDp;
import com.solmeren.starter.mybatis.injector.methods.DeleteWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectBatchByIdsWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectByIdWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectByMapWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectCountWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectListWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectMapsPageWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectMapsWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectObjsWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectOneWithDp;
import com.solmeren.starter.mybatis.injector.methods.SelectPageWithDp;
import com.solmeren.starter.mybatis.injector.methods.UpdateByIdWithDp;
import com.solmeren.starter.mybatis.injector.methods.UpdateWithDp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MyBatis-Plus' statements, and on the mappers that extend BaseDao the sixteen *WithDp statements
 * of mybatis.injector.methods, which the data rule narrows.
 */
public class StarterSqlInjector extends DefaultSqlInjector {

    @Override
    public List<AbstractMethod> getMethodList(Class<?> mapperClass) {
        // A fresh ArrayList is built so that appending never touches the list the parent returned.
        List<AbstractMethod> methodList = new ArrayList<>(super.getMethodList(mapperClass));
        // This holds for BaseDao itself and for any interface that extends it at any depth; other
        // mappers get only the defaults.
        if (BaseDao.class.isAssignableFrom(mapperClass)) {
            // New instances are made on each call, so no statement object is shared between
            // mappers.
            methodList.addAll(Arrays.asList(new DeleteByIdWithDp(), new DeleteByMapWithDp(), new DeleteWithDp(), new DeleteBatchByIdsWithDp(),
                    new UpdateByIdWithDp(), new UpdateWithDp(), new SelectByIdWithDp(), new SelectBatchByIdsWithDp(), new SelectByMapWithDp(),
                    new SelectOneWithDp(), new SelectCountWithDp(), new SelectListWithDp(), new SelectMapsWithDp(), new SelectObjsWithDp(),
                    new SelectPageWithDp(), new SelectMapsPageWithDp()));
        }
        return methodList;
    }
}
