/*
 * Serializable base for messages carrying a sender user, a numeric type drawn from the constants
 * below and a creation time in epoch milliseconds. Subclasses pick the type through
 * setDatagramType.
 */
package com.braritro.framework.enterprise.client;

import java.io.Serializable;

public class IMSDatagram implements Serializable {
    static final long serialVersionUID = 1l;

    public static final int TEXT_DATAGRAM = 1;
    public static final int KEEPALIVE_DATAGRAM = 2;
    public static final int OBJECT_DATAGRAM = 3;
    public static final int OFFLINE_TEXT_DATAGRAM = 4;
    public static final int BROADCAST_TEXT_DATAGRAM = 5;
    public static final int GO_OFFLINE_DATAGRAM = 6;

    private IMSUser user;
    /**
     * Stays 0, which matches none of the constants, until a constructor or caller sets it; it is
     * protected so subclasses can read it.
     */
    protected int datagramType;
    private long timeStamp;

    public IMSDatagram() {
        timeStamp = System.currentTimeMillis();
    }

    public IMSDatagram(IMSUser user) {
        this.user = user;
        timeStamp = System.currentTimeMillis();
    }

    /**
     * Uses the given time as is rather than reading the clock, unlike the other two constructors.
     */
    public IMSDatagram(IMSUser user, long timeStamp) {
        this.user = user;
        this.timeStamp = timeStamp;
    }

    public void setUser(IMSUser user) {
        this.user = user;
    }

    public void setDatagramType(int datagramType) {
        this.datagramType = datagramType;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public IMSUser getUser() {
        return user;
    }

    public int getDatagramType() {
        return datagramType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
