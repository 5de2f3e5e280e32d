/*
 * Holds one stored log message as read back through the remote logger manager. The constructor
 * sets every field except stackTrace, which starts null and can only be filled later through
 * setStackTrace. hasException records whether the message has an exception.
 * LoggerManagerRemote.getMessageException takes a message id, which is the kind of value held in
 * id.
 */
package com.braritro.framework.logger.client.dto;

import com.braritro.framework.client.base.BaseDTO;

public class LoggerMessageDTO extends BaseDTO {
    /**
     * Uses the boxed Long type, so the value may be null, and it is the type getMessageException
     * accepts.
     */
    private Long  id;
    private Integer account;
    private int     level;
    private String  name;
    private long    time;
    private String  message;
    private boolean hasException;
    private String  stackTrace;
    private String  transactionId;
    private String  threadName;

    public LoggerMessageDTO(Long id, Integer account, int level, String name, long time, String message, boolean hasException, String transactionId, String threadName) {
        this.id = id;
        this.account = account;
        this.level = level;
        this.name = name;
        this.time = time;
        this.message = message;
        this.hasException = hasException;
        this.transactionId = transactionId;
        this.threadName = threadName;
    }

    public Integer getAccount() {
        return account;
    }

    public boolean isHasException() {
        return hasException;
    }

    public Long getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    /**
     * This is the only mutable field; everything else is fixed at construction.
     */
    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getThreadName() {
        return threadName;
    }
}
