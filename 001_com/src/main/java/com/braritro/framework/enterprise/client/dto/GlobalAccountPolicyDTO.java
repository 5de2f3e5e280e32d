/*
 * Plain serializable holder for account policy settings: an expiring time, a warning time and a
 * maximum number of login attempts. Unlike the BaseDTO types here, it has no change tracking, and
 * all three fields start at 0.
 */
package com.braritro.framework.enterprise.client.dto;

import java.io.Serializable;

public class GlobalAccountPolicyDTO implements Serializable {
    private long expiringtime;
    private long warningtime;
    private int maxLoginAttempts;

    public long getExpiringtime() {
        return expiringtime;
    }

    public void setExpiringtime(long expiringtime) {
        this.expiringtime = expiringtime;
    }

    public void setWarningtime(long warningtime) {
        this.warningtime = warningtime;
    }

    public void setMaxLoginAttempts(int maxLoginAttempts) {
        this.maxLoginAttempts = maxLoginAttempts;
    }

    public int getMaxLoginAttempts() {
        return maxLoginAttempts;
    }

    public long getWarningtime() {
        return warningtime;
    }
}
