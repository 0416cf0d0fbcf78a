-- Seed data, safe to apply again (INSERT IGNORE on fixed ids). Tenant 0 is the super tenant
-- (GlobalConst.Tenant.SUPER_TENANTID), also the default tenant of registration.
INSERT IGNORE INTO gc_tenant (id, name, remark, default_tenant, create_by, create_date, tenant_id, org_id) VALUES
    ('0', '超级租户', 'super tenant', 1, '0', NOW(), '0', '1');

-- the root organisation and the default one of new users (gc.starter.default-user.org-code)
INSERT IGNORE INTO gc_org (id, parent_id, name, full_name, code, names, codes, ids, has_children, order_num, create_by, create_date, tenant_id, org_id) VALUES
    ('1', '0', '总部', '总部', 'root', '总部', 'root', '0.1', 1, 1, '0', NOW(), '0', '1'),
    ('2', '1', '默认机构', '默认机构', 'default', '总部.默认机构', 'root.default', '0.1.2', 0, 2, '0', NOW(), '0', '2');

-- the module whose menus follow
INSERT IGNORE INTO gc_module (id, module_code, module_name, create_by, create_date, tenant_id, org_id) VALUES
    ('1', 'gc-starter', '系统管理', '0', NOW(), '0', '1');

-- the administrator's role and the default role of new users (gc.starter.default-user.role-code)
INSERT IGNORE INTO gc_role (id, name, code, remark, type, module_code, weight, create_by, create_date, tenant_id, org_id) VALUES
    ('1', '管理员', 'gc-starter_admin', 'administrator', '1', 'gc-starter', 100, '0', NOW(), '0', '-1'),
    ('2', '普通用户', 'gc-starter_ordinary', 'default role of new users', '1', 'gc-starter', 1, '0', NOW(), '0', '-1');

-- the administrator: admin / Admin@Gc2026; the password is kept as the login receives it,
-- hex SHA-256(hex SHA-256(password) + password)
INSERT IGNORE INTO gc_user (id, username, password, real_name, nickname, status, gender, username_updated, weight, tenant_manager, pwd_error_num,
    last_pwd_update_date, pwd_expire_date, create_by, create_date, tenant_id, org_id) VALUES
    ('1', 'admin', '397a7c17ca5fdf74d944291122da94522d8f377047a6ecc551646bdba73dcd15', '管理员', 'admin', 1, 1, 0, 100, 1, 0,
    NOW(), DATE_ADD(NOW(), INTERVAL 10 YEAR), '0', NOW(), '0', '1');
INSERT IGNORE INTO gc_user_role (id, user_id, role_id, module_code, create_by, create_date, tenant_id, org_id) VALUES
    ('1', '1', '1', 'gc-starter', '0', NOW(), '0', '-1');
-- the administrator belongs to (type 1) and manages (type 2) the root organisation
INSERT IGNORE INTO gc_user_org (id, user_id, type, create_by, create_date, tenant_id, org_id) VALUES
    ('1', '1', '1', '0', NOW(), '0', '1'),
    ('2', '1', '2', '0', NOW(), '0', '1');

-- menus (type 0 folder, 1 menu, 2 button, 3 data rule) with every permission that @RequiresPermissions names,
-- all granted to the administrator's role
INSERT IGNORE INTO gc_menu (id, parent_id, name, code, module_code, type, home, order_num, terminal, path, permissions, rule_condition, has_children,
    create_by, create_date, tenant_id, org_id) VALUES
    ('100', '0', '系统管理', 'sys', 'gc-starter', 0, 0, 1, 'pc', '/sys', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('101', '100', '区域', 'sys:area', 'gc-starter', 1, 0, 1, 'pc', '/sys/area', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10101', '101', 'sys:area:add', 'sys:area:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:area:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10102', '101', 'sys:area:delete', 'sys:area:delete', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:area:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10103', '101', 'sys:area:update', 'sys:area:update', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:area:update', NULL, 0, '0', NOW(), '0', '1'),
    ('102', '100', '分类字典', 'sys:category', 'gc-starter', 1, 0, 2, 'pc', '/sys/category', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10201', '102', 'sys:category:add', 'sys:category:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:category:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10202', '102', 'sys:category:delete', 'sys:category:delete', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:category:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10203', '102', 'sys:category:update', 'sys:category:update', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:category:update', NULL, 0, '0', NOW(), '0', '1'),
    ('103', '100', '业务字典项', 'sys:dict-item', 'gc-starter', 1, 0, 3, 'pc', '/sys/dict-item', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10301', '103', 'sys:dict-item:add', 'sys:dict-item:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:dict-item:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10302', '103', 'sys:dict-item:change', 'sys:dict-item:change', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:dict-item:change', NULL, 0, '0', NOW(), '0', '1'),
    ('10303', '103', 'sys:dict-item:delete', 'sys:dict-item:delete', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:dict-item:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10304', '103', 'sys:dict-item:update', 'sys:dict-item:update', 'gc-starter', 2, 0, 4, 'pc', NULL, 'sys:dict-item:update', NULL, 0, '0', NOW(), '0', '1'),
    ('104', '100', '业务字典', 'sys:dict', 'gc-starter', 1, 0, 4, 'pc', '/sys/dict', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10401', '104', 'sys:dict:add', 'sys:dict:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:dict:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10402', '104', 'sys:dict:delete', 'sys:dict:delete', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:dict:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10403', '104', 'sys:dict:update', 'sys:dict:update', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:dict:update', NULL, 0, '0', NOW(), '0', '1'),
    ('105', '100', '菜单', 'sys:menu', 'gc-starter', 1, 0, 5, 'pc', '/sys/menu', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10501', '105', 'sys:menu:add', 'sys:menu:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:menu:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10502', '105', 'sys:menu:delete', 'sys:menu:delete', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:menu:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10503', '105', 'sys:menu:select', 'sys:menu:select', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:menu:select', NULL, 0, '0', NOW(), '0', '1'),
    ('10504', '105', 'sys:menu:tree', 'sys:menu:tree', 'gc-starter', 2, 0, 4, 'pc', NULL, 'sys:menu:tree', NULL, 0, '0', NOW(), '0', '1'),
    ('10505', '105', 'sys:menu:update', 'sys:menu:update', 'gc-starter', 2, 0, 5, 'pc', NULL, 'sys:menu:update', NULL, 0, '0', NOW(), '0', '1'),
    ('106', '100', '我的机构', 'sys:myorg', 'gc-starter', 1, 0, 6, 'pc', '/sys/myorg', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10601', '106', 'sys:myorg:add', 'sys:myorg:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:myorg:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10602', '106', 'sys:myorg:update', 'sys:myorg:update', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:myorg:update', NULL, 0, '0', NOW(), '0', '1'),
    ('10603', '106', 'sys:myorg:delete', 'sys:myorg:delete', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:myorg:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('107', '100', '机构', 'sys:org', 'gc-starter', 1, 0, 7, 'pc', '/sys/org', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10701', '107', 'sys:org:add', 'sys:org:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:org:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10702', '107', 'sys:org:menu:add', 'sys:org:menu:add', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:org:menu:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10703', '107', 'sys:org:update', 'sys:org:update', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:org:update', NULL, 0, '0', NOW(), '0', '1'),
    ('10704', '107', 'sys:org:user:add', 'sys:org:user:add', 'gc-starter', 2, 0, 4, 'pc', NULL, 'sys:org:user:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10705', '107', 'sys:org:user:delete', 'sys:org:user:delete', 'gc-starter', 2, 0, 5, 'pc', NULL, 'sys:org:user:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10706', '107', 'sys:org:user:password', 'sys:org:user:password', 'gc-starter', 2, 0, 6, 'pc', NULL, 'sys:org:user:password', NULL, 0, '0', NOW(), '0', '1'),
    ('10707', '107', 'sys:org:user:update', 'sys:org:user:update', 'gc-starter', 2, 0, 7, 'pc', NULL, 'sys:org:user:update', NULL, 0, '0', NOW(), '0', '1'),
    ('10708', '107', 'sys:org:delete', 'sys:org:delete', 'gc-starter', 2, 0, 8, 'pc', NULL, 'sys:org:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('108', '100', '角色', 'sys:role', 'gc-starter', 1, 0, 8, 'pc', '/sys/role', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10801', '108', 'sys:role:add', 'sys:role:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:role:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10802', '108', 'sys:role:auth', 'sys:role:auth', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:role:auth', NULL, 0, '0', NOW(), '0', '1'),
    ('10803', '108', 'sys:role:auth:menu', 'sys:role:auth:menu', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:role:auth:menu', NULL, 0, '0', NOW(), '0', '1'),
    ('10804', '108', 'sys:role:auth:other', 'sys:role:auth:other', 'gc-starter', 2, 0, 4, 'pc', NULL, 'sys:role:auth:other', NULL, 0, '0', NOW(), '0', '1'),
    ('10805', '108', 'sys:role:delete', 'sys:role:delete', 'gc-starter', 2, 0, 5, 'pc', NULL, 'sys:role:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10806', '108', 'sys:role:update', 'sys:role:update', 'gc-starter', 2, 0, 6, 'pc', NULL, 'sys:role:update', NULL, 0, '0', NOW(), '0', '1'),
    ('10807', '108', 'sys:role:user:auth', 'sys:role:user:auth', 'gc-starter', 2, 0, 7, 'pc', NULL, 'sys:role:user:auth', NULL, 0, '0', NOW(), '0', '1'),
    ('109', '100', '用户', 'sys:user', 'gc-starter', 1, 0, 9, 'pc', '/sys/user', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('10901', '109', 'sys:user:add', 'sys:user:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:user:add', NULL, 0, '0', NOW(), '0', '1'),
    ('10902', '109', 'sys:user:cache:clear', 'sys:user:cache:clear', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:user:cache:clear', NULL, 0, '0', NOW(), '0', '1'),
    ('10903', '109', 'sys:user:delete', 'sys:user:delete', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:user:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('10904', '109', 'sys:user:kickout', 'sys:user:kickout', 'gc-starter', 2, 0, 4, 'pc', NULL, 'sys:user:kickout', NULL, 0, '0', NOW(), '0', '1'),
    ('10905', '109', 'sys:user:online', 'sys:user:online', 'gc-starter', 2, 0, 5, 'pc', NULL, 'sys:user:online', NULL, 0, '0', NOW(), '0', '1'),
    ('10906', '109', 'sys:user:password', 'sys:user:password', 'gc-starter', 2, 0, 6, 'pc', NULL, 'sys:user:password', NULL, 0, '0', NOW(), '0', '1'),
    ('10907', '109', 'sys:user:update', 'sys:user:update', 'gc-starter', 2, 0, 7, 'pc', NULL, 'sys:user:update', NULL, 0, '0', NOW(), '0', '1'),
    ('110', '100', 'XXL-JOB 任务', 'sys:xxljob', 'gc-starter', 1, 0, 10, 'pc', '/sys/xxljob', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('11001', '110', 'sys:xxljob:execute:add', 'sys:xxljob:execute:add', 'gc-starter', 2, 0, 1, 'pc', NULL, 'sys:xxljob:execute:add', NULL, 0, '0', NOW(), '0', '1'),
    ('11002', '110', 'sys:xxljob:execute:delete', 'sys:xxljob:execute:delete', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:xxljob:execute:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('11003', '110', 'sys:xxljob:execute:update', 'sys:xxljob:execute:update', 'gc-starter', 2, 0, 3, 'pc', NULL, 'sys:xxljob:execute:update', NULL, 0, '0', NOW(), '0', '1'),
    ('11004', '110', 'sys:xxljob:job:add', 'sys:xxljob:job:add', 'gc-starter', 2, 0, 4, 'pc', NULL, 'sys:xxljob:job:add', NULL, 0, '0', NOW(), '0', '1'),
    ('11005', '110', 'sys:xxljob:job:delete', 'sys:xxljob:job:delete', 'gc-starter', 2, 0, 5, 'pc', NULL, 'sys:xxljob:job:delete', NULL, 0, '0', NOW(), '0', '1'),
    ('11006', '110', 'sys:xxljob:job:execute', 'sys:xxljob:job:execute', 'gc-starter', 2, 0, 6, 'pc', NULL, 'sys:xxljob:job:execute', NULL, 0, '0', NOW(), '0', '1'),
    ('11007', '110', 'sys:xxljob:job:start', 'sys:xxljob:job:start', 'gc-starter', 2, 0, 7, 'pc', NULL, 'sys:xxljob:job:start', NULL, 0, '0', NOW(), '0', '1'),
    ('11008', '110', 'sys:xxljob:job:stop', 'sys:xxljob:job:stop', 'gc-starter', 2, 0, 8, 'pc', NULL, 'sys:xxljob:job:stop', NULL, 0, '0', NOW(), '0', '1'),
    ('11009', '110', 'sys:xxljob:job:update', 'sys:xxljob:job:update', 'gc-starter', 2, 0, 9, 'pc', NULL, 'sys:xxljob:job:update', NULL, 0, '0', NOW(), '0', '1'),
    ('11010', '110', 'sys:xxljob:log:clear', 'sys:xxljob:log:clear', 'gc-starter', 2, 0, 10, 'pc', NULL, 'sys:xxljob:log:clear', NULL, 0, '0', NOW(), '0', '1'),
    ('11011', '110', 'sys:xxljob:log:execute', 'sys:xxljob:log:execute', 'gc-starter', 2, 0, 11, 'pc', NULL, 'sys:xxljob:log:execute', NULL, 0, '0', NOW(), '0', '1'),
    ('11012', '110', 'sys:xxljob:log:stop', 'sys:xxljob:log:stop', 'gc-starter', 2, 0, 12, 'pc', NULL, 'sys:xxljob:log:stop', NULL, 0, '0', NOW(), '0', '1'),
    ('111', '100', '操作日志', 'sys:log', 'gc-starter', 1, 0, 11, 'pc', '/sys/log', NULL, NULL, 1, '0', NOW(), '0', '1'),
    ('11101', '111', '全部日志', 'sys:log', 'gc-starter', 3, 0, 1, 'pc', NULL, NULL, 'all', 0, '0', NOW(), '0', '1');

INSERT IGNORE INTO gc_role_menu (id, role_id, menu_id, create_by, create_date, tenant_id, org_id) VALUES
    ('100', '1', '100', '0', NOW(), '0', '1'),
    ('101', '1', '101', '0', NOW(), '0', '1'),
    ('10101', '1', '10101', '0', NOW(), '0', '1'),
    ('10102', '1', '10102', '0', NOW(), '0', '1'),
    ('10103', '1', '10103', '0', NOW(), '0', '1'),
    ('102', '1', '102', '0', NOW(), '0', '1'),
    ('10201', '1', '10201', '0', NOW(), '0', '1'),
    ('10202', '1', '10202', '0', NOW(), '0', '1'),
    ('10203', '1', '10203', '0', NOW(), '0', '1'),
    ('103', '1', '103', '0', NOW(), '0', '1'),
    ('10301', '1', '10301', '0', NOW(), '0', '1'),
    ('10302', '1', '10302', '0', NOW(), '0', '1'),
    ('10303', '1', '10303', '0', NOW(), '0', '1'),
    ('10304', '1', '10304', '0', NOW(), '0', '1'),
    ('104', '1', '104', '0', NOW(), '0', '1'),
    ('10401', '1', '10401', '0', NOW(), '0', '1'),
    ('10402', '1', '10402', '0', NOW(), '0', '1'),
    ('10403', '1', '10403', '0', NOW(), '0', '1'),
    ('105', '1', '105', '0', NOW(), '0', '1'),
    ('10501', '1', '10501', '0', NOW(), '0', '1'),
    ('10502', '1', '10502', '0', NOW(), '0', '1'),
    ('10503', '1', '10503', '0', NOW(), '0', '1'),
    ('10504', '1', '10504', '0', NOW(), '0', '1'),
    ('10505', '1', '10505', '0', NOW(), '0', '1'),
    ('106', '1', '106', '0', NOW(), '0', '1'),
    ('10601', '1', '10601', '0', NOW(), '0', '1'),
    ('10602', '1', '10602', '0', NOW(), '0', '1'),
    ('10603', '1', '10603', '0', NOW(), '0', '1'),
    ('107', '1', '107', '0', NOW(), '0', '1'),
    ('10701', '1', '10701', '0', NOW(), '0', '1'),
    ('10702', '1', '10702', '0', NOW(), '0', '1'),
    ('10703', '1', '10703', '0', NOW(), '0', '1'),
    ('10704', '1', '10704', '0', NOW(), '0', '1'),
    ('10705', '1', '10705', '0', NOW(), '0', '1'),
    ('10706', '1', '10706', '0', NOW(), '0', '1'),
    ('10707', '1', '10707', '0', NOW(), '0', '1'),
    ('10708', '1', '10708', '0', NOW(), '0', '1'),
    ('108', '1', '108', '0', NOW(), '0', '1'),
    ('10801', '1', '10801', '0', NOW(), '0', '1'),
    ('10802', '1', '10802', '0', NOW(), '0', '1'),
    ('10803', '1', '10803', '0', NOW(), '0', '1'),
    ('10804', '1', '10804', '0', NOW(), '0', '1'),
    ('10805', '1', '10805', '0', NOW(), '0', '1'),
    ('10806', '1', '10806', '0', NOW(), '0', '1'),
    ('10807', '1', '10807', '0', NOW(), '0', '1'),
    ('109', '1', '109', '0', NOW(), '0', '1'),
    ('10901', '1', '10901', '0', NOW(), '0', '1'),
    ('10902', '1', '10902', '0', NOW(), '0', '1'),
    ('10903', '1', '10903', '0', NOW(), '0', '1'),
    ('10904', '1', '10904', '0', NOW(), '0', '1'),
    ('10905', '1', '10905', '0', NOW(), '0', '1'),
    ('10906', '1', '10906', '0', NOW(), '0', '1'),
    ('10907', '1', '10907', '0', NOW(), '0', '1'),
    ('110', '1', '110', '0', NOW(), '0', '1'),
    ('11001', '1', '11001', '0', NOW(), '0', '1'),
    ('11002', '1', '11002', '0', NOW(), '0', '1'),
    ('11003', '1', '11003', '0', NOW(), '0', '1'),
    ('11004', '1', '11004', '0', NOW(), '0', '1'),
    ('11005', '1', '11005', '0', NOW(), '0', '1'),
    ('11006', '1', '11006', '0', NOW(), '0', '1'),
    ('11007', '1', '11007', '0', NOW(), '0', '1'),
    ('11008', '1', '11008', '0', NOW(), '0', '1'),
    ('11009', '1', '11009', '0', NOW(), '0', '1'),
    ('11010', '1', '11010', '0', NOW(), '0', '1'),
    ('11011', '1', '11011', '0', NOW(), '0', '1'),
    ('11012', '1', '11012', '0', NOW(), '0', '1'),
    ('111', '1', '111', '0', NOW(), '0', '1'),
    ('11101', '1', '11101', '0', NOW(), '0', '1');

-- the dict LOGGER, whose items are the log levels of packages (name the package, value the level; /sys/logger/level)
INSERT IGNORE INTO gc_dict (id, name, code, remark, create_by, create_date, tenant_id, org_id) VALUES
    ('1', '日志级别', 'LOGGER', 'log levels of packages', '0', NOW(), '0', '1');
-- the permission that lets the administrator grant data rules (menus of type 3) it does not hold itself
INSERT IGNORE INTO gc_menu (id, parent_id, name, code, module_code, type, home, order_num, terminal, path, permissions, rule_condition, has_children,
    create_by, create_date, tenant_id, org_id) VALUES
    ('11102', '111', '授权数据规则', 'sys:auth:dataRule', 'gc-starter', 2, 0, 2, 'pc', NULL, 'sys:auth:dataRule', NULL, 0, '0', NOW(), '0', '1');
INSERT IGNORE INTO gc_role_menu (id, role_id, menu_id, create_by, create_date, tenant_id, org_id) VALUES
    ('11102', '1', '11102', '0', NOW(), '0', '1');
