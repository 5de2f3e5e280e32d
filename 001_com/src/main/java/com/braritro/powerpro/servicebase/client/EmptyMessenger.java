/*
 * Implements the messenger interface while keeping nothing: post and source calls are ignored,
 * counts are zero and lookups return null or 0, so loops over its sources run zero times.
 */
package com.braritro.powerpro.servicebase.client;

import java.io.Serializable;

public class EmptyMessenger implements IMessenger, Serializable {
    public static final String MESSAGE_SOURCE_OPERATION = "@@@MESSAGE_SOURCE_OPERATION@@@";

    public void setOperationSource(String jndi) {

    }

    public void setMessageSource(String sourceType, String sourceName) {

    }

    @Override
    public void postMessage(int messageType, String message, Object info) {
    }

    @Override
    public int getMessageSourceCount() {
        return 0;
    }

    @Override
    public String getSourceType(int num) {
        return null;
    }

    @Override
    public String getSourceName(int num) {
        return null;
    }

    @Override
    public int getSourceMessageCount(int num) {
        return 0;
    }

    @Override
    public int getMessageType(int sourceNum, int messageNum) {
        return 0;
    }

    @Override
    public String getMessage(int sourceNum, int messageNum) {
        return null;
    }

    @Override
    public Object getMessageInfo(int sourceNum, int messageNum) {
        return null;  
    }

    /**
     * Discards the given messenger without reading it, so appending to this messenger leaves it
     * empty.
     */
    public void append(IMessenger messenger) {
    }
}
