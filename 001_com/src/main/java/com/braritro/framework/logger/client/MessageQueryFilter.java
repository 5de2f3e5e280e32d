/*
 * Holds mutable, serializable criteria passed to the remote message search. The criteria are five
 * level flags, logger-name filters, a time filter switch with a cutoff value, a message count and
 * keywords. A new instance starts with every flag false, both numbers zero and both lists empty.
 */
package com.braritro.framework.logger.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageQueryFilter implements Serializable {
    private boolean levelDebug;
    private boolean levelError;
    private boolean levelFatal;
    private boolean levelInfo;
    private boolean levelWarn;

    /**
     * Initialised here and never replaced, because no setter exists. Callers add filters through
     * the list returned by getNameFilters.
     */
    private List<MessageNameFilter> nameFilters = new ArrayList<MessageNameFilter>();

    private boolean useTimeFilter;
    /**
     * Stored separately from useTimeFilter; setting a cutoff does not turn the switch on.
     */
    private long beforeTime;

    private int     messageCount;

    private List<String> keywords = new ArrayList<String>();

    public MessageQueryFilter() {
    }

    public long getBeforeTime() {
        return beforeTime;
    }

    public void setBeforeTime(long beforeTime) {
        this.beforeTime = beforeTime;
    }

    public void setUseTimeFilter(boolean useTimeFilter) {
        this.useTimeFilter = useTimeFilter;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setLevelWarn(boolean levelWarn) {
        this.levelWarn = levelWarn;
    }

    public void setLevelInfo(boolean levelInfo) {
        this.levelInfo = levelInfo;
    }

    public void setLevelFatal(boolean levelFatal) {
        this.levelFatal = levelFatal;
    }

    public void setLevelError(boolean levelError) {
        this.levelError = levelError;
    }

    public void setLevelDebug(boolean levelDebug) {
        this.levelDebug = levelDebug;
    }

    public boolean isLevelDebug() {
        return levelDebug;
    }

    public boolean isLevelError() {
        return levelError;
    }

    public boolean isLevelFatal() {
        return levelFatal;
    }

    public boolean isLevelInfo() {
        return levelInfo;
    }

    public boolean isLevelWarn() {
        return levelWarn;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public List<MessageNameFilter> getNameFilters() {
        return nameFilters;
    }

    public boolean isUseTimeFilter() {
        return useTimeFilter;
    }

    /**
     * Returns the live list, so keywords added to it become part of this filter.
     */
    public List<String> getKeywords() {
        return keywords;
    }
}
