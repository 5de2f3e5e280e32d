/*
 * Holds an editable logger filter record identified by an integer id from IntegerIdDTO. Each
 * setter passes the old value, the new value and the property name to setModified before
 * assigning. That order matters: once the field is overwritten, the old value is lost, and
 * setModified would receive two equal values.
 */
package com.braritro.framework.logger.client.dto;

import com.braritro.framework.client.base.IntegerIdDTO;

public class LoggerFilterDTO extends IntegerIdDTO {
    private String  loggerName;
    private boolean includeJdbcAppender;
    private boolean additiveFlag;
    private int     level;

    public boolean isAdditiveFlag() {
		return additiveFlag;
	}

	public void setAdditiveFlag(boolean additiveFlag) {
		// Must run before the assignment below so it sees the previous value.
		setModified(this.additiveFlag, additiveFlag, "additiveFlag"); //$NON-NLS-1$
		this.additiveFlag = additiveFlag;
	}

    public void setLoggerName(String loggerName) {
        setModified(this.loggerName, loggerName, "loggerName");
        this.loggerName = loggerName;
    }

    public void setLevel(int level) {
        setModified(this.level, level, "level");
        this.level = level;
    }

    public void setIncludeJdbcAppender(boolean includeJdbcAppender) {
        setModified(this.includeJdbcAppender, includeJdbcAppender, "includeJdbcAppender");
        this.includeJdbcAppender = includeJdbcAppender;
    }

    public boolean isIncludeJdbcAppender() {
        return includeJdbcAppender;
    }

    public int getLevel() {
        return level;
    }

    public String getLoggerName() {
        return loggerName;
    }
}
