/*
 * Wraps a cached object with an expiry policy: kept forever, dropped a number of minutes after
 * creation, or dropped a number of minutes after the last read. Each read through getValue
 * refreshes the timestamp under the idle policy only, and callers poll isExpired to decide
 * eviction.
 */
package com.braritro.framework.client.cache;

public class CacheValue {
    public static final int CACHE_PERMANENT = 0;
    public static final int CACHE_REMOVE_AFTER_N_MINUTES = 1;
    public static final int CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED = 2;

    int policy;
    int policyParam;
    protected Object value;
    protected long lastUsed;

    public CacheValue(Object value, int policy, int policyParam) {
        this.value = value;
        this.lastUsed = System.currentTimeMillis();
        this.policy = policy;
        this.policyParam = policyParam;
    }

    public CacheValue(Object value) {
        this.value = value;
        this.lastUsed = System.currentTimeMillis();
        this.policy = CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED;
        // The default is idle expiry after 24 * 60 = 1440 minutes, one day without reads.
        this.policyParam = 24 * 60;
    }

    public Object getValue() {
        if (policy == CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED)
            this.lastUsed = System.currentTimeMillis();
        return value;
    }

    public boolean isExpired(long timeOut) {
        long currentTime = System.currentTimeMillis();
        switch (policy) {
            case CACHE_PERMANENT:
                break;
            case CACHE_REMOVE_AFTER_N_MINUTES:
            case CACHE_REMOVE_AFTER_N_MINUTES_IF_NOT_USED:
                // Under CACHE_REMOVE_AFTER_N_MINUTES lastUsed is never refreshed, so this measures
                // time since construction.
                long millis = currentTime - lastUsed;
                // Integer division truncates to whole minutes and the test is strictly greater, so
                // with a 1440 limit the entry expires only at 1441 elapsed whole minutes.
                millis /= 60 * 1000L;
                if (millis > timeOut) {
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean isExpired() {
        return isExpired(policyParam);
    }

    public long getLastUsed() {
        return lastUsed;
    }
}
