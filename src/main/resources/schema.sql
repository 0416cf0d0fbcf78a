-- The platform's tables; applied at every start, so each statement is safe to run again.
-- The tables of the entities (common.entity.*): String ids, audit columns, tenant and organisation, soft delete (del_flag 0 = kept).

-- 区域
CREATE TABLE IF NOT EXISTS gc_area (
    id varchar(32) NOT NULL,
    parent_id varchar(64) NULL,
    name varchar(128) NULL,
    code varchar(64) NULL,
    biz_code varchar(64) NULL,
    names varchar(1000) NULL,
    codes varchar(1000) NULL,
    biz_codes varchar(1000) NULL,
    ids varchar(1000) NULL,
    has_children int NOT NULL DEFAULT 0,
    order_num int NULL,
    remark varchar(500) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 分类字典
CREATE TABLE IF NOT EXISTS gc_category (
    id varchar(32) NOT NULL,
    parent_id varchar(64) NULL,
    name varchar(128) NULL,
    code varchar(64) NULL,
    ids varchar(1000) NULL,
    has_children int NOT NULL DEFAULT 0,
    order_num int NULL,
    status int NULL,
    remark varchar(500) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 公司
CREATE TABLE IF NOT EXISTS gc_company (
    id varchar(32) NOT NULL,
    parent_id varchar(64) NULL,
    name varchar(128) NULL,
    full_name varchar(255) NULL,
    code varchar(64) NULL,
    names varchar(1000) NULL,
    codes varchar(1000) NULL,
    ids varchar(1000) NULL,
    has_children int NOT NULL DEFAULT 0,
    order_num int NULL,
    remark varchar(500) NULL,
    area_id varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 系统参数
CREATE TABLE IF NOT EXISTS gc_config (
    id varchar(32) NOT NULL,
    config_key varchar(64) NULL,
    config_value varchar(2000) NULL,
    sys tinyint(1) NULL,
    remark varchar(500) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 业务字典
CREATE TABLE IF NOT EXISTS gc_dict (
    id varchar(32) NOT NULL,
    name varchar(128) NULL,
    code varchar(64) NULL,
    remark varchar(500) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 业务字典项
CREATE TABLE IF NOT EXISTS gc_dict_item (
    id varchar(32) NOT NULL,
    dict_code varchar(64) NULL,
    name varchar(128) NULL,
    value varchar(500) NULL,
    remark varchar(500) NULL,
    order_num int NULL,
    status int NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 上传的文件
CREATE TABLE IF NOT EXISTS gc_file (
    id varchar(32) NOT NULL,
    name varchar(128) NULL,
    path varchar(255) NULL,
    size bigint NULL,
    content_type varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 操作日志
CREATE TABLE IF NOT EXISTS gc_log (
    id varchar(32) NOT NULL,
    operation varchar(128) NULL,
    type int NULL,
    module varchar(64) NULL,
    method varchar(255) NULL,
    params varchar(2000) NULL,
    browser_name varchar(64) NULL,
    device_name varchar(64) NULL,
    user_agent varchar(500) NULL,
    client_ip varchar(64) NULL,
    request_uri varchar(255) NULL,
    request_method varchar(64) NULL,
    query_string varchar(1000) NULL,
    username varchar(64) NULL,
    real_name varchar(64) NULL,
    state int NULL,
    exception varchar(2000) NULL,
    elapsed_time bigint NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 菜单、按钮与数据规则
CREATE TABLE IF NOT EXISTS gc_menu (
    id varchar(32) NOT NULL,
    parent_id varchar(64) NULL,
    name varchar(128) NULL,
    code varchar(64) NULL,
    module_code varchar(64) NULL,
    type int NULL,
    home tinyint(1) NULL,
    order_num int NULL,
    merge_route int NOT NULL DEFAULT 0,
    terminal varchar(64) NULL,
    path varchar(255) NULL,
    component varchar(255) NULL,
    icon varchar(64) NULL,
    permissions varchar(1000) NULL,
    rule_column varchar(64) NULL,
    rule_condition varchar(64) NULL,
    rule_value varchar(1000) NULL,
    has_children tinyint(1) NOT NULL DEFAULT 0,
    tip_disabled tinyint(1) NOT NULL DEFAULT 1,
    tip_from int NULL,
    tip_script varchar(1000) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 模块
CREATE TABLE IF NOT EXISTS gc_module (
    id varchar(32) NOT NULL,
    module_code varchar(64) NULL,
    module_name varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 机构
CREATE TABLE IF NOT EXISTS gc_org (
    id varchar(32) NOT NULL,
    parent_id varchar(64) NULL,
    name varchar(128) NULL,
    full_name varchar(255) NULL,
    code varchar(64) NULL,
    names varchar(1000) NULL,
    codes varchar(1000) NULL,
    ids varchar(1000) NULL,
    has_children tinyint(1) NOT NULL DEFAULT 0,
    order_num int NULL,
    remark varchar(500) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 机构可分配的菜单
CREATE TABLE IF NOT EXISTS gc_org_menu (
    id varchar(32) NOT NULL,
    menu_id varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 岗位
CREATE TABLE IF NOT EXISTS gc_post (
    id varchar(32) NOT NULL,
    name varchar(128) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 角色
CREATE TABLE IF NOT EXISTS gc_role (
    id varchar(32) NOT NULL,
    name varchar(128) NULL,
    code varchar(64) NULL,
    remark varchar(500) NULL,
    type varchar(64) NULL,
    module_code varchar(64) NULL,
    weight int NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 角色组
CREATE TABLE IF NOT EXISTS gc_role_group (
    id varchar(32) NOT NULL,
    name varchar(128) NULL,
    code varchar(64) NULL,
    remark varchar(500) NULL,
    order_num int NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 角色组的角色
CREATE TABLE IF NOT EXISTS gc_role_group_map (
    id varchar(32) NOT NULL,
    role_id varchar(64) NULL,
    role_group_id varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 角色的菜单
CREATE TABLE IF NOT EXISTS gc_role_menu (
    id varchar(32) NOT NULL,
    role_id varchar(64) NULL,
    menu_id varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 租户
CREATE TABLE IF NOT EXISTS gc_tenant (
    id varchar(32) NOT NULL,
    name varchar(128) NULL,
    remark varchar(500) NULL,
    default_tenant tinyint(1) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 用户
CREATE TABLE IF NOT EXISTS gc_user (
    id varchar(32) NOT NULL,
    username varchar(64) NULL,
    password varchar(128) NULL,
    nickname varchar(64) NULL,
    real_name varchar(64) NULL,
    job_number varchar(64) NULL,
    phone varchar(64) NULL,
    email varchar(64) NULL,
    office_tel varchar(64) NULL,
    qq varchar(64) NULL,
    wx varchar(64) NULL,
    company varchar(64) NULL,
    company_id varchar(64) NULL,
    responsibility varchar(64) NULL,
    address varchar(255) NULL,
    id_card varchar(64) NULL,
    status int NULL DEFAULT 1,
    gender int NULL,
    username_updated int NULL,
    weight int NULL,
    last_login_date datetime NULL,
    last_login_ip varchar(64) NULL,
    last_pwd_update_date datetime NULL,
    pwd_expire_date datetime NULL,
    last_pwd_error_date datetime NULL,
    pwd_error_num int NULL DEFAULT 0,
    tenant_manager tinyint(1) NOT NULL DEFAULT 0,
    data_permission int NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 用户组
CREATE TABLE IF NOT EXISTS gc_user_group (
    id varchar(32) NOT NULL,
    name varchar(128) NULL,
    code varchar(64) NULL,
    remark varchar(500) NULL,
    order_num int NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 用户组的用户
CREATE TABLE IF NOT EXISTS gc_user_group_map (
    id varchar(32) NOT NULL,
    user_id varchar(64) NULL,
    user_group_id varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 用户的机构（1 所属，2 管理，3 行政）
CREATE TABLE IF NOT EXISTS gc_user_org (
    id varchar(32) NOT NULL,
    user_id varchar(64) NULL,
    type varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 用户的岗位
CREATE TABLE IF NOT EXISTS gc_user_post (
    id varchar(32) NOT NULL,
    user_id varchar(64) NULL,
    post_id varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 用户的角色
CREATE TABLE IF NOT EXISTS gc_user_role (
    id varchar(32) NOT NULL,
    user_id varchar(64) NULL,
    role_id varchar(64) NULL,
    module_code varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 用户的角色组
CREATE TABLE IF NOT EXISTS gc_user_role_group_map (
    id varchar(32) NOT NULL,
    user_id varchar(64) NULL,
    role_group_id varchar(64) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- quartz (plugins.quartz): the scheduled jobs and their logs

-- 定时任务
CREATE TABLE IF NOT EXISTS gc_job (
    id varchar(32) NOT NULL,
    type int NULL,
    class_name varchar(255) NULL,
    bean_name varchar(255) NULL,
    method_name varchar(255) NULL,
    params varchar(2000) NULL,
    http_url varchar(1000) NULL,
    http_type int NULL,
    http_method int NULL,
    http_header text NULL,
    http_content_type varchar(255) NULL,
    http_body text NULL,
    functions text NULL,
    cron_expression varchar(120) NULL,
    status int NULL,
    remark varchar(500) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 定时任务日志
CREATE TABLE IF NOT EXISTS gc_job_log (
    id varchar(32) NOT NULL,
    job_id varchar(32) NULL,
    type int NULL,
    class_name varchar(255) NULL,
    bean_name varchar(255) NULL,
    http_url varchar(1000) NULL,
    functions text NULL,
    method_name varchar(255) NULL,
    params varchar(2000) NULL,
    status int NULL,
    times int NULL,
    error varchar(2000) NULL,
    create_by varchar(64) NULL,
    create_date datetime NULL,
    update_by varchar(64) NULL,
    update_date datetime NULL,
    tenant_id varchar(64) NULL,
    org_id varchar(64) NULL,
    del_flag int NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- Quartz's JDBC job store (spring.quartz.job-store-type: jdbc), so that the jobs outlive a restart
CREATE TABLE IF NOT EXISTS QRTZ_JOB_DETAILS(
SCHED_NAME VARCHAR(120) NOT NULL,
JOB_NAME VARCHAR(190) NOT NULL,
JOB_GROUP VARCHAR(190) NOT NULL,
DESCRIPTION VARCHAR(250) NULL,
JOB_CLASS_NAME VARCHAR(250) NOT NULL,
IS_DURABLE VARCHAR(1) NOT NULL,
IS_NONCONCURRENT VARCHAR(1) NOT NULL,
IS_UPDATE_DATA VARCHAR(1) NOT NULL,
REQUESTS_RECOVERY VARCHAR(1) NOT NULL,
JOB_DATA BLOB NULL,
PRIMARY KEY (SCHED_NAME,JOB_NAME,JOB_GROUP));

CREATE TABLE IF NOT EXISTS QRTZ_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
JOB_NAME VARCHAR(190) NOT NULL,
JOB_GROUP VARCHAR(190) NOT NULL,
DESCRIPTION VARCHAR(250) NULL,
NEXT_FIRE_TIME BIGINT(13) NULL,
PREV_FIRE_TIME BIGINT(13) NULL,
PRIORITY INTEGER NULL,
TRIGGER_STATE VARCHAR(16) NOT NULL,
TRIGGER_TYPE VARCHAR(8) NOT NULL,
START_TIME BIGINT(13) NOT NULL,
END_TIME BIGINT(13) NULL,
CALENDAR_NAME VARCHAR(190) NULL,
MISFIRE_INSTR SMALLINT(2) NULL,
JOB_DATA BLOB NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,JOB_NAME,JOB_GROUP)
REFERENCES QRTZ_JOB_DETAILS(SCHED_NAME,JOB_NAME,JOB_GROUP));

CREATE TABLE IF NOT EXISTS QRTZ_SIMPLE_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
REPEAT_COUNT BIGINT(7) NOT NULL,
REPEAT_INTERVAL BIGINT(12) NOT NULL,
TIMES_TRIGGERED BIGINT(10) NOT NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP));

CREATE TABLE IF NOT EXISTS QRTZ_CRON_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
CRON_EXPRESSION VARCHAR(120) NOT NULL,
TIME_ZONE_ID VARCHAR(80),
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP));

CREATE TABLE IF NOT EXISTS QRTZ_SIMPROP_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
STR_PROP_1 VARCHAR(512) NULL,
STR_PROP_2 VARCHAR(512) NULL,
STR_PROP_3 VARCHAR(512) NULL,
INT_PROP_1 INT NULL,
INT_PROP_2 INT NULL,
LONG_PROP_1 BIGINT NULL,
LONG_PROP_2 BIGINT NULL,
DEC_PROP_1 NUMERIC(13,4) NULL,
DEC_PROP_2 NUMERIC(13,4) NULL,
BOOL_PROP_1 VARCHAR(1) NULL,
BOOL_PROP_2 VARCHAR(1) NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP));

CREATE TABLE IF NOT EXISTS QRTZ_BLOB_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
BLOB_DATA BLOB NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP),
FOREIGN KEY (SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP)
REFERENCES QRTZ_TRIGGERS(SCHED_NAME,TRIGGER_NAME,TRIGGER_GROUP));

CREATE TABLE IF NOT EXISTS QRTZ_CALENDARS (
SCHED_NAME VARCHAR(120) NOT NULL,
CALENDAR_NAME VARCHAR(190) NOT NULL,
CALENDAR BLOB NOT NULL,
PRIMARY KEY (SCHED_NAME,CALENDAR_NAME));

CREATE TABLE IF NOT EXISTS QRTZ_PAUSED_TRIGGER_GRPS (
SCHED_NAME VARCHAR(120) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
PRIMARY KEY (SCHED_NAME,TRIGGER_GROUP));

CREATE TABLE IF NOT EXISTS QRTZ_FIRED_TRIGGERS (
SCHED_NAME VARCHAR(120) NOT NULL,
ENTRY_ID VARCHAR(95) NOT NULL,
TRIGGER_NAME VARCHAR(190) NOT NULL,
TRIGGER_GROUP VARCHAR(190) NOT NULL,
INSTANCE_NAME VARCHAR(190) NOT NULL,
FIRED_TIME BIGINT(13) NOT NULL,
SCHED_TIME BIGINT(13) NOT NULL,
PRIORITY INTEGER NOT NULL,
STATE VARCHAR(16) NOT NULL,
JOB_NAME VARCHAR(190) NULL,
JOB_GROUP VARCHAR(190) NULL,
IS_NONCONCURRENT VARCHAR(1) NULL,
REQUESTS_RECOVERY VARCHAR(1) NULL,
PRIMARY KEY (SCHED_NAME,ENTRY_ID));

CREATE TABLE IF NOT EXISTS QRTZ_SCHEDULER_STATE (
SCHED_NAME VARCHAR(120) NOT NULL,
INSTANCE_NAME VARCHAR(190) NOT NULL,
LAST_CHECKIN_TIME BIGINT(13) NOT NULL,
CHECKIN_INTERVAL BIGINT(13) NOT NULL,
PRIMARY KEY (SCHED_NAME,INSTANCE_NAME));

CREATE TABLE IF NOT EXISTS QRTZ_LOCKS (
SCHED_NAME VARCHAR(120) NOT NULL,
LOCK_NAME VARCHAR(40) NOT NULL,
PRIMARY KEY (SCHED_NAME,LOCK_NAME));

-- the report engine (jimureport-spring-boot-starter 1.5.8, plugins.jimureport): the tables that its own DAOs read and write

-- 报表
CREATE TABLE IF NOT EXISTS jimu_report (
    id varchar(32) NOT NULL,
    code varchar(255) NULL,
    name varchar(255) NULL,
    note varchar(255) NULL,
    status varchar(255) NULL,
    type varchar(255) NULL,
    json_str longtext NULL,
    api_url varchar(255) NULL,
    thumb text NULL,
    create_by varchar(255) NULL,
    create_time datetime NULL,
    update_by varchar(255) NULL,
    update_time datetime NULL,
    del_flag int NULL,
    api_method varchar(255) NULL,
    api_code varchar(255) NULL,
    template int NULL,
    view_count int NULL,
    css_str text NULL,
    js_str text NULL,
    tenant_id varchar(255) NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表数据源
CREATE TABLE IF NOT EXISTS jimu_report_data_source (
    id varchar(32) NOT NULL,
    name varchar(255) NULL,
    report_id varchar(32) NULL,
    code varchar(255) NULL,
    remark varchar(255) NULL,
    db_type varchar(255) NULL,
    db_driver varchar(255) NULL,
    db_url varchar(500) NULL,
    db_username varchar(255) NULL,
    db_password varchar(255) NULL,
    create_by varchar(255) NULL,
    create_time datetime NULL,
    update_by varchar(255) NULL,
    update_time datetime NULL,
    connect_times int NULL,
    tenant_id varchar(255) NULL,
    type varchar(255) NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表数据集
CREATE TABLE IF NOT EXISTS jimu_report_db (
    id varchar(32) NOT NULL,
    jimu_report_id varchar(32) NULL,
    create_by varchar(255) NULL,
    update_by varchar(255) NULL,
    create_time datetime NULL,
    update_time datetime NULL,
    db_code varchar(255) NULL,
    db_ch_name varchar(255) NULL,
    db_type varchar(255) NULL,
    db_table_name varchar(255) NULL,
    db_dyn_sql longtext NULL,
    db_key varchar(255) NULL,
    tb_db_key varchar(255) NULL,
    tb_db_table_name varchar(255) NULL,
    java_type varchar(255) NULL,
    java_value varchar(255) NULL,
    api_url varchar(255) NULL,
    api_method varchar(255) NULL,
    is_page varchar(255) NULL,
    db_source varchar(255) NULL,
    db_source_type varchar(255) NULL,
    is_list varchar(255) NULL,
    json_data text NULL,
    api_convert varchar(255) NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表数据集的字段
CREATE TABLE IF NOT EXISTS jimu_report_db_field (
    id varchar(32) NOT NULL,
    create_by varchar(255) NULL,
    create_time datetime NULL,
    update_by varchar(255) NULL,
    update_time datetime NULL,
    jimu_report_db_id varchar(32) NULL,
    field_name varchar(255) NULL,
    field_text varchar(255) NULL,
    widget_type varchar(255) NULL,
    widget_width int NULL,
    order_num int NULL,
    search_flag int NULL,
    search_mode int NULL,
    dict_code varchar(255) NULL,
    search_value varchar(255) NULL,
    search_format varchar(255) NULL,
    ext_json text NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表数据集的参数
CREATE TABLE IF NOT EXISTS jimu_report_db_param (
    id varchar(32) NOT NULL,
    jimu_report_head_id varchar(32) NULL,
    param_name varchar(255) NULL,
    param_txt varchar(255) NULL,
    param_value varchar(1000) NULL,
    order_num int NULL,
    create_by varchar(255) NULL,
    create_time datetime NULL,
    update_by varchar(255) NULL,
    update_time datetime NULL,
    search_flag int NULL,
    widget_type varchar(255) NULL,
    search_mode int NULL,
    dict_code varchar(255) NULL,
    search_format varchar(255) NULL,
    ext_json text NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表的链接
CREATE TABLE IF NOT EXISTS jimu_report_link (
    id varchar(32) NOT NULL,
    report_id varchar(32) NULL,
    parameter text NULL,
    eject_type varchar(255) NULL,
    link_name varchar(255) NULL,
    api_method varchar(255) NULL,
    link_type varchar(255) NULL,
    api_url varchar(1000) NULL,
    link_chart_id varchar(32) NULL,
    requirement varchar(255) NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表的地图
CREATE TABLE IF NOT EXISTS jimu_report_map (
    id varchar(32) NOT NULL,
    name varchar(255) NULL,
    label varchar(255) NULL,
    data longtext NULL,
    create_by varchar(255) NULL,
    create_time datetime NULL,
    update_by varchar(255) NULL,
    update_time datetime NULL,
    del_flag varchar(255) NULL,
    sys_org_code varchar(255) NULL,
    report_id varchar(32) NULL,
    map_type varchar(255) NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表的分享
CREATE TABLE IF NOT EXISTS jimu_report_share (
    id varchar(32) NOT NULL,
    report_id varchar(32) NULL,
    preview_url varchar(1000) NULL,
    preview_lock varchar(255) NULL,
    last_update_time datetime NULL,
    term_of_validity varchar(255) NULL,
    status varchar(255) NULL,
    preview_lock_status varchar(255) NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表字典
CREATE TABLE IF NOT EXISTS jimu_dict (
    id varchar(32) NOT NULL,
    dict_name varchar(255) NULL,
    dict_code varchar(255) NULL,
    description varchar(255) NULL,
    del_flag int NULL,
    create_by varchar(255) NULL,
    create_time datetime NULL,
    update_by varchar(255) NULL,
    update_time datetime NULL,
    type int NULL,
    tenant_id varchar(255) NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;

-- 报表字典项
CREATE TABLE IF NOT EXISTS jimu_dict_item (
    id varchar(32) NOT NULL,
    dict_id varchar(32) NULL,
    item_text varchar(255) NULL,
    item_value varchar(255) NULL,
    description varchar(255) NULL,
    sort_order int NULL,
    status int NULL,
    create_by varchar(255) NULL,
    create_time datetime NULL,
    update_by varchar(255) NULL,
    update_time datetime NULL,
    PRIMARY KEY (id)
) DEFAULT CHARSET = utf8mb4;
