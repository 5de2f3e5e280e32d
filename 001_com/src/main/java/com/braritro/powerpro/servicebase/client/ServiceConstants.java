/*
 * Holds shared integer, boxed and boolean constants: task type codes, service type codes read by
 * the service DTO's type checks, boxed zero and one values, row state flags and perform codes.
 */
package com.braritro.powerpro.servicebase.client;

public class ServiceConstants {

    public static final int TASK_TYPE_START = 0;
    public static final int TASK_TYPE_RESUME = 1;
    public static final int TASK_TYPE_STOP = 2;
    public static final int TASK_TYPE_SUSPEND = 3;
    public static final int TASK_TYPE_SUSPEND_FORCED = 4;
    public static final int TASK_TYPE_RESUME_AFTER_SUSPEND_FORCED = 5;
    public static final int TASK_TYPE_EXTERNAL_CONFIGURATION = 6;
    public static final int TASK_TYPE_CONFIGURATION = 7;
    public static final int TASK_TYPE_PHYSICALLY_DISCONNECTED = 8;
    /**
     * Task type codes run 0 through 8 and then jump to 10; 9 has no constant here.
     */
    public static final int TASK_TYPE_USER_DEFINED = 10;

    /**
     * BaseServiceDTO's isSingleService, isPeriodicalService and isExternalService compare its
     * serviceType against these three values.
     */
    public static final int SERVICE_SINGLE = 0;
    public static final int SERVICE_PERIODICAL = 1;
    public static final int SERVICE_EXTERNAL_PERIODICAL = 2;

    public final static Short ZERO_SHORT = 0;
    public final static Short ONE_SHORT = 1;

    public final static Integer ZERO_INTEGER = 0;

    public static final boolean ROW_STATE_STARTED = true;
    public static final boolean ROW_STATE_STOPPED = false;

    public static final int PERFORM_IMPORT = 0;
    public static final int PERFORM_SERVICE_CHANGE = 1;
    public static final int PERFORM_EXECUTE = 2;
}
