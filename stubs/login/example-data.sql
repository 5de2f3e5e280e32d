-- Example accounts for stubs/login/jaas-login (schema: 003_jboss/src/main/resources/base_schema.sql).
-- admin: password adminpw; groups grant billing, crm, monitoring, the group disables crm, the account
-- adds network and removes monitoring -> roles billing, network.
-- joe: password joepw, not exempt from the licence check.
insert into base_account values (1, 0, 'admin', 'adminpw', 1), (2, 0, 'joe', 'joepw', 1);
insert into base_roles values (1, 0, 'network'), (2, 0, 'billing'), (3, 0, 'crm'), (4, 0, 'monitoring');
insert into base_groups values (1, 0);
insert into base_account_groups values (1, 0, 1, 0), (2, 0, 1, 0);
insert into base_group_en_role values (1, 0, 2, 0), (1, 0, 3, 0), (1, 0, 4, 0);
insert into base_group_dis_role values (1, 0, 3, 0);
insert into base_account_enabled_role values (1, 0, 1, 0);
insert into base_account_disabled_role values (1, 0, 4, 0);
