-- Tables of the logger data source (java:/LoggerDS) that logger.jboss.LoggerConfigurator reads.
-- LOGGER_FILTER: one row per configured logger (LoggerFilterDTO). LOGGER_LEVEL holds a
-- java.util.logging level value; older rows may hold a log4j level (> 1000), which
-- LoggerConfigurator converts. LOGGER_MESSAGE: the stored log messages (LoggerMessageDTO); the
-- configurator converts their MESSAGE_LEVEL the same way.
create table LOGGER_FILTER (
    ID integer primary key,
    LOGGER_NAME varchar(255) not null,
    INCLUDE_JDBC_APPENDER integer default 0 not null,
    ADDITIVITY_FLAG integer default 1 not null,
    LOGGER_LEVEL integer not null
);

create table LOGGER_MESSAGE (
    ID bigint primary key,
    ACCOUNT integer,
    MESSAGE_LEVEL integer not null,
    LOGGER_NAME varchar(255),
    MESSAGE_TIME bigint not null,
    MESSAGE varchar(4000),
    HAS_EXCEPTION integer default 0 not null,
    STACK_TRACE clob,
    TRANSACTION_ID varchar(255),
    THREAD_NAME varchar(255)
);
