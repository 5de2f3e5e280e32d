/*
 * Holds one scheduled job task: its name, executor, planned execution time, retry and timeout
 * settings, a serializable payload, a marker and a priority. It also holds a completion value and
 * an exit throwable that only setters fill in. Every setter passes the old and new values to the
 * inherited setModified before assigning the field. toString shows only the name, executor,
 * execution time as a Date, and the payload.
 */
package com.braritro.framework.scheduledjobs.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

import java.io.Serializable;
import java.util.Date;

public class JobTasksDTO extends IntegerIdDTO {
    /**
     * The values rise from -1 to 3 as the named priority falls. The priority field is an Integer
     * and is never checked against these constants.
     */
    public final static int PRIORITY_VERY_HIGH = -1;
    public final static int PRIORITY_HIGH = 0;
    public final static int PRIORITY_NORMAL = 1;
    public final static int PRIORITY_LOW = 2;
    public final static int PRIORITY_VERY_LOW = 3;
    private String name;
    private String executor;
    /**
     * Epoch milliseconds, as toString renders it through new Date(long).
     */
    private long timeToExecute;
    /**
     * Boxed so it can be null; neither constructor sets it.
     */
    private Long compleated;
    /**
     * Throwable stored as the task outcome; neither constructor sets it.
     */
    private Throwable exitStatus;
    private Serializable jobInfo;
    private Long timeOut;       // Call timeout
    private Long wait_TimeOut;  // Call failed wait time
    private Integer retries;    // Call retries
    private Integer marker;
    private Integer priority;

    /**
     * Leaves every field at its default: null for the object fields and zero for timeToExecute.
     */
    public JobTasksDTO() {
        super();
    }

    /**
     * The primitive retries, executeTimeOut and waitBetwinRetries are autoboxed into the Integer
     * and Long fields, so a task built here never has null there. Marker and priority may still be
     * null.
     */
    public JobTasksDTO(String taskName, String executor, long executeTime,
                       int retries, long executeTimeOut, long waitBetwinRetries,
                       Serializable jobInfo, Integer marker, Integer priority) {
        super();
        this.name = taskName;
        this.executor = executor;
        this.timeToExecute = executeTime;
        this.retries = retries;
        this.timeOut = executeTimeOut;
        this.wait_TimeOut = waitBetwinRetries;
        this.jobInfo = jobInfo;
        this.marker = marker;
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Passes the previous value first and the new value second to setModified, then assigns
        // the field. Every setter follows this same order.
        this.setModified(this.name, name);
        this.name = name;
    }

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.setModified(this.executor, executor);
        this.executor = executor;
    }

    public long getTimeToExecute() {
        return timeToExecute;
    }

    public void setTimeToExecute(long timeToExecute) {
        this.setModified(this.timeToExecute, timeToExecute);
        this.timeToExecute = timeToExecute;
    }

    public Long getCompleated() {
        return compleated;
    }

    public void setCompleated(Long compleated) {
        this.setModified(this.compleated, compleated);
        this.compleated = compleated;
    }

    public Throwable getExitStatus() {
        return exitStatus;
    }

    public void setExitStatus(Throwable exitStatus) {
        this.setModified(this.exitStatus, exitStatus);
        this.exitStatus = exitStatus;
    }

    public Serializable getJobInfo() {
        return jobInfo;
    }

    public Long getWait_TimeOut() {
        return wait_TimeOut;
    }

    public Long getTimeOut() {
        return timeOut;
    }

    public Integer getRetries() {
        return retries;
    }

    public Integer getMarker() {
        return marker;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setJobInfo(Serializable jobInfo) {
        this.setModified(this.jobInfo, jobInfo);
        this.jobInfo = jobInfo;
    }

    public void setWait_TimeOut(Long wait_TimeOut) {
        this.setModified(this.wait_TimeOut, wait_TimeOut);
        this.wait_TimeOut = wait_TimeOut;
    }

    public void setTimeOut(Long timeOut) {
        this.setModified(this.timeOut, timeOut);
        this.timeOut = timeOut;
    }

    public void setRetries(Integer retries) {
        this.setModified(this.retries, retries);
        this.retries = retries;
    }

    public void setMarker(Integer marker) {
        this.setModified(this.marker, marker);
        this.marker = marker;
    }

    public void setPriority(Integer priority) {
        this.setModified(this.priority, priority);
        this.priority = priority;
    }

    @Override
    public String toString() {
        // The capacity of 224 only sizes the initial buffer, and longer output grows it. A null
        // name or jobInfo prints as "null".
        StringBuffer returnStringBuffer = new StringBuffer(224);
        returnStringBuffer.append("[");
        returnStringBuffer.append("name:").append(this.name).append(", ");
        returnStringBuffer.append("executor:").append(this.executor).append(", ");
        // A timeToExecute of 0 prints the start of the epoch in the JVM default time zone.
        returnStringBuffer.append("timeToExecute:").append(new Date(this.timeToExecute).toString()).
        append(", ");
        returnStringBuffer.append("jobInfo:").append(this.jobInfo);
        returnStringBuffer.append("]");
        return returnStringBuffer.toString();
    }
}
