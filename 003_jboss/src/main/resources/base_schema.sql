-- Accounts, roles and groups read by PowerProLoginModule (003_jboss, JNDI java:/PowerProDS).
-- Rows are versioned: expiring = 0 is the current row of an id. Link tables join an id/expiring
-- pair on the left (account or group) to one on the right (group or role).

create table base_account (
    id integer not null,
    expiring bigint not null,
    username varchar(64) not null,
    pass varchar(128),
    enabled integer not null,
    primary key (id, expiring)
);

create table base_roles (
    id integer not null,
    expiring bigint not null,
    name varchar(64) not null,
    primary key (id, expiring)
);

create table base_groups (
    id integer not null,
    expiring bigint not null,
    primary key (id, expiring)
);

create table base_account_enabled_role (
    idleftfk integer not null, expleftfk bigint not null,
    idrightfk integer not null, exprightfk bigint not null,
    primary key (idleftfk, expleftfk, idrightfk, exprightfk)
);

create table base_account_disabled_role (
    idleftfk integer not null, expleftfk bigint not null,
    idrightfk integer not null, exprightfk bigint not null,
    primary key (idleftfk, expleftfk, idrightfk, exprightfk)
);

create table base_account_groups (
    idleftfk integer not null, expleftfk bigint not null,
    idrightfk integer not null, exprightfk bigint not null,
    primary key (idleftfk, expleftfk, idrightfk, exprightfk)
);

create table base_group_en_role (
    idleftfk integer not null, expleftfk bigint not null,
    idrightfk integer not null, exprightfk bigint not null,
    primary key (idleftfk, expleftfk, idrightfk, exprightfk)
);

create table base_group_dis_role (
    idleftfk integer not null, expleftfk bigint not null,
    idrightfk integer not null, exprightfk bigint not null,
    primary key (idleftfk, expleftfk, idrightfk, exprightfk)
);
