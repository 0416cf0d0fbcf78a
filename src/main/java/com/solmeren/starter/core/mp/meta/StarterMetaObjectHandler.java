/*
 * Fills audit and ownership columns as MyBatis-Plus inserts or updates entities. On insert, each
 * of createBy, createDate, tenantId, orgId, updateBy and updateDate that the entity exposes and
 * that is still null is filled. User columns come from the current user, or from the configured
 * default values when UserUtils returns no user, and date columns get the current time. On update,
 * updateBy and updateDate are overwritten whenever the entity has them. The default values are
 * read from GlobalConfig once, in the constructor.
 */
package com.solmeren.starter.core.mp.meta;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.config.bean.DefaultColumnValue;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.reflection.MetaObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mybatis plus的字段填充
 *
 */
public class StarterMetaObjectHandler implements MetaObjectHandler {
    private static final Logger log = LoggerFactory.getLogger(StarterMetaObjectHandler.class);
    private DefaultColumnValue defaultColumnValue;
    private static Map<Class, List<Field>> classMap = Maps.newHashMap();

    /**
     * When no default column values are configured, defaultColumnValue is null, and any fill made
     * without a current user then throws NullPointerException.
     */
    public StarterMetaObjectHandler(GlobalConfig globalConfig) {
        log.info("----------------------------------------");
        log.info("初始化StarterMetaObjectHandler进行通用字段填充");
        // 设置默认字段值
        this.defaultColumnValue = globalConfig.getDefaultColumnValue();
        log.info("----------------------------------------");
    }

    @Override
    public void insertFill(MetaObject metaObject) {
        // The user is looked up once per fill, so every column of one row sees the same user. A
        // null result switches each user-based column to its default.
        CurrentUserBase user = UserUtils.getCurrentUser(false);

        // 插入用户id
        if (metaObject.hasGetter("createBy")) {
            Object createByValue = metaObject.getValue("createBy");
            // Only null values are filled, so a value already set by the caller is kept. The same
            // rule applies to every field on insert.
            if (createByValue == null) {
                String createBy = user == null ? this.defaultColumnValue.getCreateBy() : user.getId();
                metaObject.setValue("createBy", createBy);
            }
        }

        // 插入创建时间
        if (metaObject.hasGetter("createDate")) {
            Object createDateValue = metaObject.getValue("createDate");
            if (createDateValue == null) {
                // createDate and updateDate each call new Date() separately, so on one insert they
                // can differ by a few milliseconds.
                metaObject.setValue("createDate", new Date());
            }
        }

        // 插入租户id
        if (metaObject.hasGetter("tenantId")) {
            Object tenantIdValue = metaObject.getValue("tenantId");
            if (tenantIdValue == null) {
                // The tenant is read from the user object, so a logged-in user whose getTenantId()
                // is null writes null here instead of falling back to the default.
                String tenantId = user == null ? this.defaultColumnValue.getTenantId() : user.getTenantId();
                metaObject.setValue("tenantId", tenantId);
            }
        }

        // 插入机构id
        if (metaObject.hasGetter("orgId")) {
            Object orgIdValue = metaObject.getValue("orgId");
            if (orgIdValue == null) {
                String orgId = user == null ? this.defaultColumnValue.getOrgId() : user.getOrgId();
                metaObject.setValue("orgId", orgId);
            }
        }

        // 更新用户id
        if (metaObject.hasGetter("updateBy")) {
            Object updateByValue = metaObject.getValue("updateBy");
            // When a user is present, updateBy gets the same id as createBy, so a new row shows
            // its creator as its last updater.
            if (updateByValue == null) {
                String updateBy = user == null ? this.defaultColumnValue.getUpdateBy() : user.getId();
                metaObject.setValue("updateBy", updateBy);
            }
        }

        // 更新时间
        if (metaObject.hasGetter("updateDate")) {
            Object updateDateValue = metaObject.getValue("updateDate");
            if (updateDateValue == null) {
                metaObject.setValue("updateDate", new Date());
            }
        }
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        // An entity loaded from the database usually still holds its old updateBy and updateDate.
        // Those old values are replaced, so every update records who made it and when.
        CurrentUserBase user = UserUtils.getCurrentUser(false);

        // 更新用户id
        if (metaObject.hasGetter("updateBy")) {
            String updateBy = user == null ? this.defaultColumnValue.getUpdateBy() : user.getId();
            metaObject.setValue("updateBy", updateBy);
        }
        // 更新时间
        if (metaObject.hasGetter("updateDate")) {
            metaObject.setValue("updateDate", new Date());
        }
    }
}
